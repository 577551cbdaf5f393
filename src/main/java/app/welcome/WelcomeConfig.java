/*
 * Immutable holder of two contexts and the app preferences. WelcomeNavigator reads the preferences
 * and the first context to decide whether to skip the welcome screen.
 */
package app.welcome;

import android.content.Context;

import app.preferences.AppPreferences;

public class WelcomeConfig {

    public final Context context;
    public final AppPreferences settings;
    public final Context application;

    public WelcomeConfig(Context context, AppPreferences settings, Context application) {
        this.context = context;
        this.settings = settings;
        this.application = application;
    }
}
