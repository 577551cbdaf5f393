/*
 * A measurement instruction that also carries a provider and an interval array. The provider
 * constructor takes its name from that provider and leaves the intervals null; the copy
 * constructor sets neither field.
 */
package app.measurement;

import d.c.a.n.task.Task;

import app.sdk.measure.core.base.config.MeasurementProvider;

public class ConfiguredMeasurement extends MeasurementInstruction {
    public MeasurementProvider provider;
    public int[] intervals;

    public ConfiguredMeasurement(MeasurementInstruction instruction) {
        super(instruction);
    }

    public ConfiguredMeasurement(Task task, boolean saveToDb, MeasurementProvider provider) {
        super(provider.name, task, saveToDb);
        this.provider = provider;
        this.intervals = null;
    }
}
