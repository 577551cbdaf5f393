/*
 * Measurement instruction that needs the call monitor registered and hands back the shared call
 * parameters instance. perform only stores that instance in parameters, and retrieveResult signals
 * finish and then returns it. So retrieveResult called before any perform returns null. The
 * instruction asks for no measuring time.
 */
package app.cell.scan;

import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import app.measurement.monitor.CallMonitor;
import telephony.monitor.PhoneMonitor;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import app.measurement.MeasurementResult;

import java.util.HashSet;
import java.util.Set;

/**
 * A call parameters instruction to be run through measurement system. The result is the shared
 * {@link CallParametersResult} instance.
 */
public class CallParametersInstruction extends FinishNotifier implements ResultTask, ListenerProvider {


    public CallParametersResult parameters;

    public CallParametersInstruction() {
    }

    @Override
    public Set<PhoneMonitor> getRequiredListeners() {
        // A new set is built on each call and holds only the call monitor.
        Set<PhoneMonitor> set = new HashSet<>();
        set.add(CallMonitor.Holder.INSTANCE);
        return set;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CALL_PARAMETERS;
    }


    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        // Stores the process-wide instance, so any later change to its fields by other code also
        // shows in this result.
        this.parameters = CallParametersResult.getInstance();
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return parameters;
    }

    @Override
    public int getTimeRequired() {
        // Zero, because the result is read from the shared instance without waiting for new data.
        return 0;
    }


}
