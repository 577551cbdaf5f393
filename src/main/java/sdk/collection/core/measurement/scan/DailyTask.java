package sdk.collection.core.measurement.scan;

import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.Task;

/**
 * Measurement of the "daily" routine. It stores as MeasurementType.DAILY, which has no class of
 * its own: the daily report is sent by RoutineManager.onEventDispatched
 * (SendingEligibility.trySendDaily) when the routine's alarm fires, so running it measures
 * nothing itself.
 */
public class DailyTask implements Task {
    @Override
    public MeasurementType getType() {
        return MeasurementType.DAILY;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        MeasurementType.DAILY.perform(instruction);
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}
