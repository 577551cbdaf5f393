package app.cell.scan;

/**
 * The step-detector trigger result shared by every StepCounterMonitor (created on first use).
 */
public class StepDataSourceImpl extends TriggerResult {
    public static StepDataSourceImpl instance;
}
