package app.grade.ui;

import app.speed.meter.grade.client.core.main.results.SpeedTestResult;

/**
 * Receives a single speed test result.
 */
public interface ItemCallback {
    void onItem(SpeedTestResult item);
}
