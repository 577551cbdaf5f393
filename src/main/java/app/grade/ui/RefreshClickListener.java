/*
 * Click handler that sends the speed test fragment back to its start screen whenever the bound
 * view is clicked.
 */
package app.grade.ui;

import android.view.View;

public class RefreshClickListener implements View.OnClickListener {
    public final SpeedTestFragment speedTestFragment;

    public RefreshClickListener(SpeedTestFragment speedTestFragment) {
        this.speedTestFragment = speedTestFragment;
    }

    @Override
    public void onClick(View v) {
        speedTestFragment.showStartScreen();
    }
}
