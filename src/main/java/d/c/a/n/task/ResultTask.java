package d.c.a.n.task;

import app.measurement.MeasurementResult;

/**
 * retrieveResult may return null before the task has run.
 */
public interface ResultTask extends Task {

    /**
     * Get the task result.
     *
     */
    MeasurementResult retrieveResult();
}
