package app.grade.ui;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {

    public final SpeedTestFragment owner;

    public ToggleClickListener(SpeedTestFragment speedTestFragment) {
        owner = speedTestFragment;
    }

    @Override
    public void onClick(View view) {
        // While both permissions are still needed the click shows the permission tip; otherwise
        // it goes through beginSpeedTest.
        if (this.owner.needsLocationPermission() && this.owner.needsPhoneStatePermission()) {
            this.owner.showPermissionTip();
        } else {
            this.owner.beginSpeedTest();
        }
    }
}
