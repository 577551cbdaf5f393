/*
 * Commits a rename when the keyboard's Done action fires. It toggles name editing, rates the test
 * against the overall requirements, and redraws the test's map marker with the name and rating. It
 * then logs the event and consumes the action.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import app.util3.Analytics;
import app.speedtest.core.result.AppConfig;
import app.speedtest.core.result.PerformanceConfigLoader;
import app.speedtest.core.result.Rating;
import app.speedtest2.SpeedTestResult;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.helpers.MapHelper;

public class RenameEditorActionListener implements TextView.OnEditorActionListener {

    public final TestDetailsActivity activity;

    public RenameEditorActionListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            TestDetailsActivity.requestNameToggle(activity);
            MapHelper mapHelper = activity.mapHelper;
            SpeedTestResult speedTest = activity.speedTest;
            // With no test loaded, the marker update is skipped, but the event is still logged and
            // true is returned.
            if (speedTest != null) {
                String name = speedTest.name;
                PerformanceConfigLoader config = Application.getConnectivityTracker();
                // Loads the configuration before overallRequirements is read on the next line.
                config.ensureLoaded();
                Rating rating = AppConfig.rateResult(config.overallRequirements, speedTest);
                // Update the tag and icon of the map marker that belongs to this test
                Marker marker = mapHelper.markers.get(speedTest.id);
                // Markers are keyed by test id; if this test has no marker, nothing is redrawn.
                if (marker != null) {
                    marker.setTag(speedTest);
                    BitmapDescriptor icon = mapHelper.iconFactory.createIcon(name, rating);
                    marker.setIcon(icon);
                }
            }
            Analytics.INSTANCE.trackEvent("test_details_activity", "rename_speedtest_label");
            return true;
        }
        // Any other IME action returns false, leaving it to the default editor handling.
        return false;
    }

}
