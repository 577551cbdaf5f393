package app.welcome;

import android.content.Context;

import app.sdk.SdkSwitcher;
import app.settings.AppPreferences;

public class WelcomeConfig {

    public final Context context;
    public final AppPreferences settings;

    /**
     * The SdkSwitcher argument is accepted but not kept.
     */
    public WelcomeConfig(Context context, AppPreferences settings, SdkSwitcher app) {
        this.context = context;
        this.settings = settings;
    }
}
