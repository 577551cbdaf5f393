/*
 * Click handler whose every click calls beginSpeedTest on the owning speed-test fragment, ignoring
 * the clicked view.
 */
package app.grade.ui;

import android.view.View;

public class StopClickListener implements View.OnClickListener {

    public final SpeedTestFragment owner;

    public StopClickListener(SpeedTestFragment speedTestFragment) {
        owner = speedTestFragment;
    }

    @Override
    public void onClick(View view) {
        this.owner.beginSpeedTest();
    }
}
