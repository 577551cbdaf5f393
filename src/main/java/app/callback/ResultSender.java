/*
 * Also takes the speedtest2 SpeedTestResult; one method, so lambdas can implement it.
 */
package app.callback;

import app.speedtest2.SpeedTestResult;

public interface ResultSender {
    void onResultSent(SpeedTestResult result);
}
