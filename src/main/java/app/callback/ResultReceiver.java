/*
 * Takes the speedtest2 SpeedTestResult, a different type from the ipc one used by
 * SpeedTestConnection.
 */
package app.callback;

import app.speedtest2.SpeedTestResult;

public interface ResultReceiver {
    void onResultReceived(SpeedTestResult speedTestResult);
}
