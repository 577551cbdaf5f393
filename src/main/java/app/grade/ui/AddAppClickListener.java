/*
 * Click handler that records an analytics event and then opens the app chooser screen from the
 * given fragment.
 */
package app.grade.ui;

import android.content.Intent;
import android.view.View;

import app.util3.Analytics;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AddAppClickListener implements View.OnClickListener {
    public final SpeedTestFragment fragment;

    public AddAppClickListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_add_more_text_button");
        // Started through the fragment with request code 0, so the chosen result comes back to the
        // fragment's onActivityResult rather than to its activity.
        fragment.startActivityForResult(new Intent(fragment.getContext(), AppChooserActivity.class), 0);
    }
}
