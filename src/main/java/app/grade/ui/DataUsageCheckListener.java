/*
 * Click handler for the data-usage dialog's check-usage button. Each click records an analytics
 * event, and if the checkbox is ticked it sets the preference flag
 * "pref_monster_dialog_data_usage". It then opens the system data usage settings from the owning
 * fragment's activity.
 */
package app.grade.ui;

import android.view.View;
import android.widget.CheckBox;

import app.preferences.AppPreferences;
import app.util3.Analytics;
import app.util3.DisplayUtils;

public class DataUsageCheckListener implements  View.OnClickListener {
    public final SpeedTestFragment owner;
    public final CheckBox checkBox;

    public DataUsageCheckListener(SpeedTestFragment speedTestFragment, CheckBox checkBox) {
        owner = speedTestFragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment",
                "monster_dialog_data_usage", "check_usage");
        // The flag is only ever set here, never cleared, so an unticked box leaves an earlier
        // setting as it was.
        if (this.checkBox.isChecked()) {
            AppPreferences.getInstance().setFlag("pref_monster_dialog_data_usage");
        }
        DisplayUtils.openDataUsageSettings(this.owner.getActivity());
    }
}
