/*
 * Logs the choice, then passes true to finishWithFlag to leave the app chooser and go on to
 * testing app performance.
 */
package app.ui.listeners;

import android.view.View;

import app.util3.Analytics;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class TestAppPerformanceListener implements View.OnClickListener {

    public final AppChooserActivity activity;

    public TestAppPerformanceListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("app_chooser_activity", "test_app_performance");
        AppChooserActivity.finishWithFlag(activity, true);
    }

}
