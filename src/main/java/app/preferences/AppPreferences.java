package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own settings and flags, one instance per process over the default SharedPreferences.
 * init(Context) runs in Application.onCreate; getInstance() before that throws.
 */
public class AppPreferences {

    public static Context context;
    public static AppPreferences instance;

    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized void init(Context appContext) {
        context = appContext.getApplicationContext();
        instance = null;
    }

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * SharedPreferences keep their values in memory, so there is nothing to re-read.
     */
    public SharedPreferences load() {
        return preferences;
    }

    /**
     * Marks a one-time flag (a dialog shown, a step done) as set.
     */
    public void setFlag(String key) {
        preferences.edit().putBoolean(key, true).apply();
    }

    /**
     * The user has seen the agreement screen and agreed to the terms (ConsentPrefs.markAgreementSeen).
     */
    public boolean getNoPermissionSelected(Context context) {
        return preferences.getBoolean("pref_has_user_seen_agreement_activity", false);
    }

    /**
     * The user agreed to data collection (SdkSwitcher.onUserAgreedToCollectData).
     */
    public boolean getConsentAccepted() {
        return preferences.getBoolean("pref_has_user_agreed_to_collect_data", false);
    }

    /**
     * The terms must be shown again when the user saw them but never agreed to data collection.
     */
    public boolean isTermsUpdateNeeded(Context context) {
        return getNoPermissionSelected(context) && !getConsentAccepted();
    }

    /**
     * Results of a manual test go to the data-collection store only with the user's consent.
     */
    public boolean getServerFlag() {
        return getConsentAccepted();
    }

    /**
     * Whether the routine SDK may start collecting: the user's consent.
     */
    public boolean getSdkState() {
        return getConsentAccepted();
    }

    public boolean shouldAskForRating() {
        return preferences.getBoolean("pref_should_ask_for_rating", true);
    }

    public boolean isPagerSwipeEnabled() {
        return preferences.getBoolean("pref_is_pager_swipe_enabled", true);
    }

    public boolean isDrawerUnlocked() {
        return preferences.getBoolean("pref_is_drawer_unlocked", true);
    }

    public boolean isAutoStartEnabled() {
        return preferences.getBoolean("pref_is_auto_start_enabled", false);
    }

    public boolean isPro() {
        return preferences.getBoolean("pref_is_pro", false);
    }

    public boolean isMonsterEnabled() {
        return preferences.getBoolean("pref_is_monster_enabled", true);
    }

    public void setMonsterEnabled(boolean enabled) {
        preferences.edit().putBoolean("pref_is_monster_enabled", enabled).apply();
    }

    public boolean isMonsterVisible() {
        return preferences.getBoolean("pref_is_monster_visible", true);
    }

    public void setMonsterVisible(boolean visible) {
        preferences.edit().putBoolean("pref_is_monster_visible", visible).apply();
    }

    public boolean isMonsterDialogEnabled() {
        return preferences.getBoolean("pref_is_monster_dialog_enabled", true);
    }

    public void setMonsterDialogEnabled(boolean enabled) {
        preferences.edit().putBoolean("pref_is_monster_dialog_enabled", enabled).apply();
    }

    public void setMonsterPosition(int position) {
        preferences.edit().putInt("pref_monster_position", position).apply();
    }

    /**
     * Joining the grading programme turns on the per-app experience grading (PerformanceFragment).
     */
    public void setGradingProgrammeJoined(boolean joined) {
        preferences.edit().putBoolean("pref_is_meteoric_experience_on", joined).apply();
    }

    public ColorBlindMode getColorBlindMode() {
        return ColorBlindMode.fromValue(preferences.getInt("pref_color_blind_mode", ColorBlindMode.NORMAL_VISION.value));
    }

    /**
     * The map filter last chosen (FilterButtonClickListener stores its value).
     */
    public ResultFilter getResultFilter() {
        return ResultFilter.fromValue(preferences.getInt("pref_map_filter", ResultFilter.ALL.value));
    }

    public enum ColorBlindMode {
        NORMAL_VISION(0),
        RED_GREEN_COLOR_BLIND(1);

        public final int value;

        ColorBlindMode(int value) {
            this.value = value;
        }

        public static ColorBlindMode fromValue(int value) {
            for (ColorBlindMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return NORMAL_VISION;
        }
    }

    public enum ResultFilter {
        ALL(0),
        BEST(1),
        WORST(2);

        public final int value;

        ResultFilter(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ResultFilter fromValue(int value) {
            for (ResultFilter filter : values()) {
                if (filter.value == value) {
                    return filter;
                }
            }
            return ALL;
        }
    }

    /**
     * The routine SDK's power states as AppContext.setState takes them (0 turns it off).
     */
    public enum SdkPowerState {
        OFF(0),
        ON(1);

        public final int value;

        SdkPowerState(int value) {
            this.value = value;
        }
    }
}
