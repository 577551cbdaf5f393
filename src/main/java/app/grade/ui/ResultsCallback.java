/*
 * Callback that receives a list of speed test results of any subtype.
 */
package app.grade.ui;

import app.speedtest2.SpeedTestResult;

import java.util.List;

public interface ResultsCallback {
    void onResults(List<? extends SpeedTestResult> results);
}
