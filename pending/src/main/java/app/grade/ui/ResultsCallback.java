package app.grade.ui;

import app.speed.meter.grade.client.core.main.results.SpeedTestResult;

import java.util.List;

/**
 * Receives a list of speed test results.
 */
public interface ResultsCallback {
    void onResults(List<? extends SpeedTestResult> results);
}
