package d.c.a.n.task;

import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;

import java.io.Serializable;

/**
 * Tasks are Serializable, so fields that must not be saved are marked transient.
 */
public interface Task extends Serializable {

    MeasurementType getType();


    /**
     * Perform this task, e.g. for a measurement this would involve running the
     * measurement.
     *
     */
    void perform(MeasurementInstruction instruction);

    /**
     * Time the task expects to need; the speed test returns 20000.
     */
    int getTimeRequired();
}
