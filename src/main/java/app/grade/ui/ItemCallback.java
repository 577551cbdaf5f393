/*
 * Callback that receives a single speed test result.
 */
package app.grade.ui;

import app.speedtest2.SpeedTestResult;

public interface ItemCallback {
    void onItem(SpeedTestResult item);
}
