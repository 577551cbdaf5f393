package coretypes;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.preferences.AppPreferences;
import app.speedtest.core.result.Rating;
import app.util3.ResourceUtils;
import app.util3.ThemeColors;
import meteor.test.and.grade.internet.connection.speed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The saved flags and settings the app's screens read, and the shared util3 look-ups. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    Context context;
    AppPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPreferences.init(context);
        prefs = AppPreferences.getInstance();
        prefs.getPreferences().edit().clear().commit();
    }

    @Test
    public void agreementAndConsentFlagsDriveTheRouting() {
        assertFalse(prefs.getNoPermissionSelected(context));
        assertFalse(prefs.isTermsUpdateNeeded(context));

        prefs.setFlag("pref_has_user_seen_agreement_activity");
        assertTrue(prefs.getNoPermissionSelected(context));
        // seen but never agreed to data collection: the terms are due again
        assertTrue(prefs.isTermsUpdateNeeded(context));
        assertFalse(prefs.getSdkState());

        prefs.getPreferences().edit().putBoolean("pref_has_user_agreed_to_collect_data", true).commit();
        assertFalse(prefs.isTermsUpdateNeeded(context));
        assertTrue(prefs.getConsentAccepted());
        assertTrue(prefs.getServerFlag());
    }

    @Test
    public void mapFilterIsReadBackAsStoredAndUnknownFallsBackToAll() {
        assertEquals(AppPreferences.ResultFilter.ALL, prefs.getResultFilter());
        prefs.getPreferences().edit().putInt("pref_map_filter", AppPreferences.ResultFilter.WORST.getValue()).commit();
        assertEquals(AppPreferences.ResultFilter.WORST, prefs.getResultFilter());
        prefs.getPreferences().edit().putInt("pref_map_filter", 7).commit();
        assertEquals(AppPreferences.ResultFilter.ALL, prefs.getResultFilter());

        assertEquals(AppPreferences.ColorBlindMode.NORMAL_VISION, prefs.getColorBlindMode());
        prefs.getPreferences().edit().putInt("pref_color_blind_mode", 1).commit();
        assertEquals(AppPreferences.ColorBlindMode.RED_GREEN_COLOR_BLIND, prefs.getColorBlindMode());
    }

    @Test
    public void gradingProgrammeSwitchesTheExperienceFlag() {
        prefs.setGradingProgrammeJoined(true);
        assertTrue(prefs.getPreferences().getBoolean("pref_is_meteoric_experience_on", false));
        prefs.setMonsterPosition(2);
        assertEquals(2, prefs.getPreferences().getInt("pref_monster_position", 0));
    }

    @Test
    public void resourceByNameAndThemeColoursPerRating() {
        assertEquals(R.drawable.monster, ResourceUtils.getResourceId("monster", R.drawable.class, context));
        assertEquals(0, ResourceUtils.getResourceId("no_such_icon", R.drawable.class, context));

        context.setTheme(R.style.AppTheme);
        ThemeColors.INSTANCE.init(context);
        int awesome = ThemeColors.INSTANCE.getColorForPerformance(Rating.AWESOME);
        assertEquals(ThemeColors.INSTANCE.getAttrColor(context, R.attr.speed_awesome), awesome);
        assertEquals(ThemeColors.INSTANCE.getColorPoor(), ThemeColors.INSTANCE.getColorForPerformance(null));
        assertNotEquals(awesome, ThemeColors.INSTANCE.getColorPoor());
    }
}
