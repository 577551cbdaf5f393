/*
 * Click handler for the data-usage dialog's got-it button. It records an analytics event and sets
 * the "pref_monster_dialog_data_usage" flag when the checkbox is ticked, and does nothing else.
 */
package app.grade.ui;

import android.view.View;
import android.widget.CheckBox;

import app.preferences.AppPreferences;
import app.util3.Analytics;

public class DataUsageGotItListener implements View.OnClickListener {
    public final CheckBox checkBox;
    public DataUsageGotItListener(SpeedTestFragment speedTestFragment, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment",
                "monster_dialog_data_usage", "got_it");
        // An unticked box leaves the flag untouched rather than clearing it.
        if (this.checkBox.isChecked()) {
            AppPreferences.getInstance().setFlag("pref_monster_dialog_data_usage");
        }
    }
}
