/*
 * Keeps one IntensiveTransferState per task, created lazily under the object's lock and returned
 * on every retrieval.
 */
package app.cell.scan;

import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.measurement.MeasurementResult;

public class DataTransferCheckTask extends FinishNotifier implements ResultTask {


    public IntensiveTransferState cachedResult = null;

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        final String message = "perform() called with: instruction = [" + instruction + "]";

        // perform only makes sure the cached state exists; later calls reuse the same object.
        final IntensiveTransferState result = getOrCreateResult();

        cachedResult = result;
    }

    @Override
    public MeasurementResult retrieveResult() {
        // notifyFinish runs before the state is returned, and calling this without perform still
        // creates the state.
        notifyFinish();
        return getOrCreateResult();
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    public final synchronized IntensiveTransferState getOrCreateResult() {
        if (cachedResult == null) {
            cachedResult = new IntensiveTransferState();
        }
        return cachedResult;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CHECK_INTENSIVE_DATA_TRANSFER;
    }
}
