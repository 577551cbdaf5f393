package app.ui.listeners;

import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.common.Analytics;
import app.preferences.MapHelper;
import app.speedtest.core.result.AppConfig;
import app.speedtest.core.result.PerformanceConfigLoader;
import app.speedtest.core.result.Rating;
import app.speedtest2.SpeedTestResult;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public class RenameEditorActionListener implements TextView.OnEditorActionListener {

    public final TestDetailsActivity activity;

    public RenameEditorActionListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the Done action finishes the rename; other editor actions return false so default
        // handling continues.
        if (i == EditorInfo.IME_ACTION_DONE) {
            // Leaves name edit mode even when no test is loaded.
            TestDetailsActivity.toggleNameEditFrom(activity);
            MapHelper mapHelper = activity.mapHelper;
            SpeedTestResult speedTest = activity.speedTest;
            if (speedTest != null) {
                String name = speedTest.name;
                AppConfig config = Application.getConfig();
                // Configuration must be loaded before rating the test against its performance
                // config.
                config.ensureLoaded();
                Rating rating = PerformanceConfigLoader.rate(config.performanceConfig, speedTest);
                // Update the tag and icon of the map marker that belongs to this test
                d.b.a.c.i.h.c_2 marker = mapHelper.markers.get(speedTest.id);
                if (marker != null) {
                    try {
                        // Stores the test as the marker's tag so the marker still maps to this
                        // updated test.
                        marker.a.V(new d.b.a.c.e.d_2<>(speedTest));
                    } catch (RemoteException e) {
                        // Remote failures become unchecked, so they are not caught here and reach
                        // the caller.
                        throw new RuntimeRemoteException(e);
                    }
                    // The icon shows the new name with the rating, so it is rebuilt after every
                    // rename.
                    d.b.a.c.i.h.a icon = mapHelper.iconFactory.createIcon(name, rating);
                    try {
                        d.b.a.c.e.b_2 wrappedIcon = icon.a;
                        marker.a.W0(wrappedIcon);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                }
            }
            // Sent for every Done press, whether or not a test was loaded.
            Analytics.INSTANCE.trackEvent("test_details_activity", "rename_speedtest_label");
            return true;
        }
        return false;
    }

}
