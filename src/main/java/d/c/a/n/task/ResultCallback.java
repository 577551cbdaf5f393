package d.c.a.n.task;

import app.measurement.MeasurementResult;

import java.util.List;

/**
 * An interface for receiving results.
 *
 */
public interface ResultCallback {

    /**
     * Receive a single result.
     *
     */
    void onResult(MeasurementResult result);

    /**
     * Receive a list of results.
     *
     */
    void onResults(List<MeasurementResult> results);
}
