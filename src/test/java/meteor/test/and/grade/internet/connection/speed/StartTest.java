package meteor.test.and.grade.internet.connection.speed;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's Application starts the app, and the launcher routes by the saved flags (each test has fresh preferences). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationBuildsTheSdkSwitcherAndPicksTheSample() {
        assertSame(RuntimeEnvironment.getApplication(), Application.getInstance());
        assertNotNull(Application.getServices());
        int picked = AppPreferences.getInstance().getPreferences().getInt("pref_sdk_picked_int", -1);
        assertTrue(picked >= 0 && picked < 100);
    }

    @Test
    public void firstRunGoesToTheAgreementOnTheButton() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(shadowOf(welcome).getNextStartedActivity());
        welcome.findViewById(R.id.btLetsGo).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_update_hack_done", false));
    }

    @Test
    public void agreedUserGoesStraightToMain() {
        AppPreferences.getInstance().getPreferences().edit()
                .putBoolean("pref_is_first_time_launch", false)
                .putBoolean("pref_update_hack_done", true)
                .putBoolean("pref_has_user_seen_agreement_activity", true).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** After an upgrade the routine SDK (out of the sample) gets its refresh command. */
    @Test
    public void anUpgradePokesTheRunningSdk() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().getPreferences().edit().putInt("pref_sdk_picked_int", 10).commit();
        // the start registers the receiver off the main thread
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end && shadowOf(app).getRegisteredReceivers().isEmpty()) {
            Thread.sleep(20);
        }
        while (shadowOf(app).getNextStartedService() != null) { }
        app.sendBroadcast(new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        ShadowLooper.idleMainLooper();
        Intent poke = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_REFRESH_SDK_AFTER_UPDATE", poke.getStringExtra("extras_action_name"));
    }
}
