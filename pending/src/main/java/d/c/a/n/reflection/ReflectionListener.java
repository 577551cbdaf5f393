package d.c.a.n.reflection;

import com.raltatia.reflection.ReflectorListener;

import app.measurement.MeasurementInstruction;
import app.sdk.core.common.api.callback.ResultCallback;

/**
 * The constructor arguments are not stored.
 */
public class ReflectionListener implements ReflectorListener {

    public ReflectionListener(ReflectionTask reflectionTask, ResultCallback resultCallback, MeasurementInstruction instruction) {
    }

}
