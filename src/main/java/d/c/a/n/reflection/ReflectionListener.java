package d.c.a.n.reflection;

import com.raltatia.reflection.ReflectorListener;

import android.content.ContentValues;

import app.measurement.MeasurementDatabase;
import app.measurement.MeasurementInstruction;
import app.util2.AppContext;
import app.sdk.measure.core.base.config.ConfigProvider;

import org.json.JSONObject;

/**
 * Passes the runner's outcome to the task: the values read become the result's reflection JSON,
 * saved as a row of the "reflection" table when the instruction asks for saving; an error goes
 * through reportError; either way the task finishes.
 */
public class ReflectionListener implements ReflectorListener {

    public final ReflectionTask reflectionTask;
    public final MeasurementInstruction instruction;

    public ReflectionListener(ReflectionTask reflectionTask, ConfigProvider resultCallback, MeasurementInstruction instruction) {
        this.reflectionTask = reflectionTask;
        this.instruction = instruction;
    }

    @Override
    public void onReflectionCompleted(JSONObject result) {
        reflectionTask.result.reflection = result.toString();
        if (instruction.saveToDb) {
            ContentValues values = new ContentValues();
            AppContext.fillContentValues(values);
            reflectionTask.result.toContentValues(values);
            MeasurementDatabase.getInstance().getDatabase().insert(reflectionTask.getLabel(), null, values);
        }
        reflectionTask.notifyFinish();
    }

    @Override
    public void onReflectionError(ReflectionStatus status) {
        reflectionTask.reportError(status);
    }

}
