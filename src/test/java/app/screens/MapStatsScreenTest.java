package app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.callback.FragmentListener;
import app.grade.ui.MapAndStatsFragment;
import app.preferences.AppPreferences;
import app.speedtest.database.ChoiceRecordDao;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/** The stat cards count the stored results; the no-permission card follows the permission. */
@RunWith(RobolectricTestRunner.class)
public class MapStatsScreenTest {

    /** Test host of the map tab (what MainActivity gives it): the attach callback. */
    public static class MapHost extends FragmentActivity implements FragmentListener {
        MapAndStatsFragment map;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.content + 1);
            setContentView(root);
            getSupportFragmentManager().beginTransaction().add(root.getId(), MapAndStatsFragment.newInstance(1)).commitNow();
        }

        @Override
        public void onFragmentAttached(Fragment fragment) {
            map = (MapAndStatsFragment) fragment;
        }
    }

    @Before
    public void setUp() {
        // as Application.onCreate does
        AppPreferences.init(RuntimeEnvironment.getApplication());
    }

    @Rule
    public final ExternalResource database = ScreensTestRows.freshDatabase();

    @Test
    public void statCardsCountTestsPlacesAndNetworks() throws Exception {
        ChoiceRecordDao dao = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).choiceRecordDao();
        long now = System.currentTimeMillis();
        ScreensTestRows.store(dao, "bus", now - 2000, 0, 48.85, 2.35, 4000, 800, 60);
        ScreensTestRows.store(dao, "cafe", now - 1000, 0, 48.851, 2.351, 6000, 900, 50);
        ScreensTestRows.store(dao, "home", now, 1, 45.76, 4.83, 30000, 9000, 20);

        ActivityController<MapHost> controller = Robolectric.buildActivity(MapHost.class).setup();
        View root = controller.get().map.getView();
        HistoryScreenTest.waitFor(() -> "33%".equals(text(root, R.id.tvTopStatsPercenteWifiValue)));

        assertEquals("3", text(root, R.id.tvTopStatsTestsValue));
        assertEquals("2", text(root, R.id.tvTopStatsPlacesValue));
        assertEquals("67%", text(root, R.id.tvTopStatsPercenteCellValue));
        assertEquals("33%", text(root, R.id.tvTopStatsPercenteWifiValue));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutNoPermission).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause().resume();
        assertEquals(View.GONE, root.findViewById(R.id.layoutNoPermission).getVisibility());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
