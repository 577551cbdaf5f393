/*
 * Pairs a SpeedTestTask listener with its owning speed-test fragment and declares no callback
 * methods itself.
 */
package app.grade.ui;

import app.speedtest.SpeedTestTask;

public class CallbackHolder implements SpeedTestTask.TaskListener {
    public final SpeedTestFragment owner;
    public CallbackHolder(SpeedTestFragment speedTestFragment) {
        owner = speedTestFragment;
    }
}
