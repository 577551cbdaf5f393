/*
 * Runs a PingTask for a problem report. When the caller asked for storage, it writes the report
 * and the ping result together as one row of the reports table, then may upload at once. The same
 * class exposes that table to other components: getCursor() reads the oldest rows and
 * setNetworkState() deletes an id range. perform() must run before getTimeRequired() or
 * retrieveResult(), since playerResult is assigned only there. Finish listeners are notified when
 * the ping completes, whether or not a row was stored.
 */
package app.measurement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cell.scan.ProblemReport;
import app.config2.AppConfig;
import app.config2.AppSettings;
import telephony.monitor.PhoneMonitor;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.TestDataSource;
import app.measurement.MeasurementResult;
import app.report.UploadPolicy;
import app.report.Uploader;
import app.telemetry.storage.DatabaseProvider;
import app.telemetry.storage.IpPreferences;
import app.util2.AppContext;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReportInstruction extends FinishNotifier implements ResultTask, ListenerProvider, TestDataSource {

    public PingTask playerResult;
    public ProblemReport reportSource;

    public ReportInstruction() {

    }

    /**
     * The report must be set whenever saveToDb is requested, because onFinish reads its class and
     * values.
     */
    public ReportInstruction(ProblemReport reportSource) {
        this.reportSource = reportSource;
    }

    @Override
    public String getLabel() {
        return ReportDatabase.ReportDbHelper.REPORTS_TABLE;
    }

    @Override
    public DatabaseProvider getSource() {
        return ReportDatabase.getInstance();
    }

    @Override
    public void setNetworkState(int from, int to) {
        SQLiteDatabase database = ReportDatabase.getInstance().getDatabase();
        // Deletes rows whose _id lies in the inclusive range; for example, from 5 to 9 removes ids
        // 5, 6, 7, 8 and 9. Failures are ignored.
        String query = "delete from " + ReportDatabase.ReportDbHelper.REPORTS_TABLE + " where _id>=" + from + " AND _id<=" + to;
        try {
            database.execSQL(query);
        } catch (Exception e) {
            //ignore this
        }
    }

    @Override
    public Cursor getCursor() {

        String limit = " limit 1000";
        // Returns at most 1000 rows in ascending _id order, oldest inserted first; the caller owns
        // the cursor and must close it.
        return ReportDatabase.getInstance().getDatabase().rawQuery("select * from " + ReportDatabase.ReportDbHelper.REPORTS_TABLE + " order by _id asc" + limit, null);
    }

    @Override
    public Set<PhoneMonitor> getRequiredListeners() {
        // Listener requirements come from a throwaway PingTask, so they are available before
        // perform() creates playerResult.
        return new PingTask().getRequiredListeners();
    }

    @Override
    public int getTimeRequired() {
        return playerResult.getTimeRequired();
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_REPORT;
    }

    @Override
    public void perform(final MeasurementInstruction instruction) {
        MeasurementInstruction action = new MeasurementInstruction(instruction);
        // The copy runs the PingTask with saveToDb off; the original instruction's flag decides
        // below whether the combined row is written.
        action.saveToDb = false;
        playerResult = new PingTask();
        playerResult.perform(action);
        playerResult.addOnFinishListener(new FinishListener() {
            @Override
            public void onFinish() {

                if (instruction.saveToDb) {
                    // Results are keyed by class, so if both results had the same class, only the
                    // ping result would remain.
                    Map<Class<? extends MeasurementResult>, MeasurementResult> resultsMap = new HashMap<>();

                    resultsMap.put(reportSource.getClass(), reportSource);
                    CompositeResult r = playerResult.result;
                    resultsMap.put(r.getClass(), r);

                    // write all results into one report row
                    ContentValues values = new ContentValues();
                    // Common fields go in first and name is forced to null; each result's
                    // toContentValues then writes its own columns and overrides any earlier key
                    // with the same name.
                    AppContext.fillContentValues(values);
                    values.put("name", (String) null);
                    for (MeasurementResult result : resultsMap.values()) {
                        result.toContentValues(values);
                    }
                    ReportDatabase.getInstance().getDatabase().insert(ReportDatabase.ReportDbHelper.REPORTS_TABLE, null, values);

                    AppSettings appSettings = AppConfig.getInstance().config;
                    UploadPolicy policy = UploadPolicy.SingletonHolder.INSTANCE;

                    policy.settings = appSettings;
                    // The shared policy gets the current settings before its isExtended check.
                    canExtendMldi(policy, appSettings, MeasurementType.CORE_X_REPORT);
                }

                // Sits outside the saveToDb branch, so listeners are notified in both cases.
                notifyFinish();
            }
        });
    }

    /**
     * Sends the stored reports immediately through the Uploader only when the upload policy marks
     * this type as extended.
     */
    private void canExtendMldi(UploadPolicy policy, AppSettings appSettings, MeasurementType mType) {
        //config data can be used to extend uploader settings

        if (policy.isExtended(mType)) {

            // An immediate send first gives the shared Uploader freshly loaded API config, then
            // passes it this instruction and the reports database.
            app.apikey.AppConfig baseConfig = app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE);
            Uploader mdli = Uploader.InstanceHolder.instance;
            mdli.config = baseConfig;

            mdli.send(MeasurementType.CORE_X_REPORT, this, ReportDatabase.getInstance(), Uploader.Frequency.IMMEDIATE, appSettings);
        }

    }

    @Override
    public MeasurementResult retrieveResult() {
        // Null until perform() has run.
        return playerResult.result;
    }
}
