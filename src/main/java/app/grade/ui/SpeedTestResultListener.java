/*
 * Forwards speed-test task events to the owning fragment. onStart calls two static fragment
 * helpers, and progress ticks are ignored. Each new value is converted to the UI result type and
 * applied on the main thread.
 */
package app.grade.ui;

import android.app.Activity;

import app.speedtest.ipc.SpeedTestResult;
import d.c.a.n.speedtest.TestState;
import app.sdk.speedtest.TaskController;

public class SpeedTestResultListener implements TaskController.Listener {
    public final SpeedTestFragment owner;
    public SpeedTestResultListener(SpeedTestFragment speedTestFragment) {
        owner = speedTestFragment;
    }

    public void onStart() {
        SpeedTestFragment.showErrorSnackbar(this.owner);
        SpeedTestFragment.showStartScreenFor(this.owner);
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * Does nothing once the fragment has no activity, so values that arrive after detachment are
     * dropped.
     */
    public void onNewValue2(TestState status, SpeedTestResult result) {
        StringBuilder sb = new StringBuilder();

        sb.append("onNewValue() called with: status = [").append(status);
        sb.append("], result = [").append(result).append("]").toString();
        Activity activity = this.owner.getActivity();
        if (activity != null) {
            // The conversion and the state change both run on the main thread, since they update
            // the fragment's views.
            activity.runOnUiThread(() -> {
                app.speedtest2.SpeedTestResult speedTestResultUI =
                        new app.speedtest2.SpeedTestResult(result);
                SpeedTestFragment.onTestStateChanged(this.owner, speedTestResultUI, status);
                // Saving starts only after the completed state has been applied to the fragment.
                if (status ==  TestState.JUST_COMPLETED) {
                    SpeedTestFragment.saveResultsAsync(this.owner);
                }

            });
        }
    }
}
