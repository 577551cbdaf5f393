package app.grade.ui;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {

    public final SpeedTestFragment owner;

    public ToggleClickListener(SpeedTestFragment speedTestFragment) {
        owner = speedTestFragment;
    }

    @Override
    public void onClick(View view) {
        // With both permissions granted the click stops the test; otherwise it goes through
        // beginSpeedTest.
        if (this.owner.hasLocationPermission() && this.owner.hasPhoneStatePermission()) {
            this.owner.stopTest();
        } else {
            this.owner.beginSpeedTest();
        }
    }
}
