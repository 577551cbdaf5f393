/*
 * Leaves the welcome screen for the agreement or main screen and decides whether the welcome
 * screen can be skipped. Each open method starts its target with an animation and then finishes
 * the current activity, so it leaves the back stack. The view must be a WelcomeActivity.
 */
package app.welcome;

import android.content.Intent;

import app.util3.Analytics;
import app.util3.DisplayUtils;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;

public class WelcomeNavigator {
    public final WelcomeCallback view;
    public final WelcomeConfig config;
    public final Analytics analytics;

    public WelcomeNavigator(WelcomeCallback view, WelcomeConfig config, Analytics analytics) {

        this.view = view;
        this.config = config;
        this.analytics = analytics;
    }

    public void openAgreement() {
        DisplayUtils.startActivityWithAnimation(((WelcomeActivity) view), new Intent(((WelcomeActivity) view), AgreementActivity.class),true);
        ((WelcomeActivity) view).finish();
    }

    public final void openMain(boolean skipWelcome) {
        DisplayUtils.startActivityWithAnimation(((WelcomeActivity) view), new Intent(((WelcomeActivity) view), MainActivity.class),true);
        ((WelcomeActivity) view).finish();
    }

    public final boolean shouldSkipWelcome() {
        // Skips only when all three hold: the first-launch flag was saved as false, the update
        // flag was saved as true, and getNoPermissionSelected returns true. Missing keys default
        // to a first launch with the update not done, so a fresh install never skips.
        return !config.settings.getPreferences().getBoolean("pref_is_first_time_launch", true)
                && config.settings.getPreferences().getBoolean("pref_update_hack_done", false)
                && config.settings.getNoPermissionSelected(config.context);
    }
}
