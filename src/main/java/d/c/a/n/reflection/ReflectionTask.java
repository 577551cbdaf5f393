/*
 * Runs one reflection measurement. perform builds a fresh result, checks that a reflection
 * configuration is present and starts a ReflectorRunner, whose ReflectionListener fills and
 * optionally saves the result before calling notifyFinish. Errors go through reportError, which
 * stores them as JSON in the same result field and also finishes. Stored rows live in the
 * "reflection" table; getCursor reads them in batches and setNetworkState deletes them by id
 * range.
 */
package d.c.a.n.reflection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.reflection.ReflectionConfig;
import com.raltatia.reflection.ReflectorListener;
import com.raltatia.reflection.ReflectorRunner;
import com.raltatia.reflection.SystemServiceProvider;

import app.measurement.FinishNotifier;
import app.measurement.MeasurementDatabase;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import app.config2.AppConfig;
import app.config2.AppSettings;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.TestDataSource;
import app.telemetry.storage.DatabaseProvider;
import app.sdk.measure.core.base.config.ConfigProvider;
import app.measurement.MeasurementResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ReflectionTask extends FinishNotifier implements ResultTask, TestDataSource {
    public ReflectionResult result;

    @Override
    public MeasurementType getType() {
        return MeasurementType.REFLECTION;
    }

    @Override
    public String getLabel() {
        // Also the table name ReflectionListener inserts into, so it must match the table named in
        // the SQL below.
        return "reflection";
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        result = new ReflectionResult();
        // A positive instruction time is kept; zero or a negative value falls back to the current
        // clock.
        result.time = instruction.time > 0 ? instruction.time : System.currentTimeMillis();
        result.testName = instruction.name;
        Context ctx = AppContext.appContext;

        AppConfig config = AppConfig.getInstance();

        AppSettings settings = config.config;
        JSONObject reflectionConfig = settings.reflectionConfig.json;
        // An empty object means no configuration; the task finishes with an error instead of
        // starting the runner.
        if (reflectionConfig.toString().equalsIgnoreCase("{}")) {
            reportError(ReflectorListener.ReflectionStatus.CONFIGURATION_NOT_PROVIDED);
            return;
        }

        // settings is passed as the ConfigProvider.
        startReflection(instruction, ctx, settings, reflectionConfig);
    }

    public final void startReflection(MeasurementInstruction instruction, Context ctx, ConfigProvider callback, JSONObject reflectionConfig) {
        ReflectionListener reflectorListener = new ReflectionListener(this, callback, instruction);
        SystemServiceProvider systemServiceProvider = new SystemServiceProvider(ctx);
        ReflectorRunner reflectionRunner = new ReflectorRunner(ctx, systemServiceProvider, reflectorListener);
        ReflectionConfig config = new ReflectionConfig(reflectionConfig);
        reflectionRunner.start(config);
    }


    @Override
    public DatabaseProvider getSource() {
        return MeasurementDatabase.getInstance();
    }

    @Override
    public void setNetworkState(int firstId, int lastId) {
        MeasurementDatabase.getInstance();
        SQLiteDatabase db = MeasurementDatabase.database;

        // The range is inclusive: firstId 5 and lastId 9 remove rows 5 through 9. Both statements
        // swallow their errors, and the vacuum runs even when the delete fails.
        String whereClause = "_id" + ">=" + firstId + " AND " + "_id" + "<=" + lastId;
        String sql = "delete from reflection where " + whereClause;
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }
        try {
            db.execSQL("vacuum;");
        } catch (Exception e) {
        }
    }


    @Override
    public Cursor getCursor() {
        MeasurementDatabase.getInstance();
        SQLiteDatabase db = MeasurementDatabase.database;
        // At most 1000 rows per call, lowest _id first.
        String sql = "select * from reflection order by _id asc limit 1000";
        return db.rawQuery(sql, null);
    }

    @Override
    public MeasurementResult retrieveResult() {
        return result;
    }

    /**
     * Needs the result created by perform first; the error replaces any reflection text with an
     * object whose ERROR field holds the status name.
     */
    public final void reportError(ReflectorListener.ReflectionStatus status) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ERROR", status.toString());
            result.reflection = obj.toString();
        } catch (JSONException e) {
        }

        notifyFinish();
    }

}
