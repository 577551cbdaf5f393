package meteor.test.and.grade.internet.connection.speed;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.grade.ui.HistoryFragment;
import app.grade.ui.MapAndStatsFragment;
import app.grade.ui.SpeedTestFragment;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The main screen shows its three tabs, and a monster tap opens the help of the selected tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainShowsThreeTabsAndTheHelpOfTheSelectedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.speedtest), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.map), tabs.getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.history), tabs.getTabAt(2).getText().toString());
        assertTrue(main.pagerAdapter.getItem(0) instanceof SpeedTestFragment);
        assertTrue(main.pagerAdapter.getItem(1) instanceof MapAndStatsFragment);
        assertTrue(main.pagerAdapter.getItem(2) instanceof HistoryFragment);

        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(2, main.selectedTab);
        main.monsterController.tapListener.onRefresh();
        ShadowLooper.idleMainLooper();
        assertTrue(main.monsterDialog.isShowing());
        assertEquals(main.getString(R.string.monster_dialog_historytab_title), main.monsterDialog.titleView.getText().toString());
    }

    @Test
    public void historyKeepsItsLinkToTheMainScreenAcrossAPause() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        assertSame(main, main.getHistoryFragment().contractInterface);
    }
}
