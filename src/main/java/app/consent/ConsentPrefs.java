/*
 * Holds the SDK switcher, app preferences, an executor and an enabled flag shared by the consent
 * code. Its one method records that the agreement screen has been seen.
 */
package app.consent;

import java.util.concurrent.Executor;

import app.sdk.SdkSwitcher;
import app.preferences.AppPreferences;

public class ConsentPrefs {
    public SdkSwitcher app;
    public AppPreferences settings;
    public Executor executor;
    public boolean enabled = true;

    public ConsentPrefs(AppPreferences settings, SdkSwitcher app, Executor executor) {
        this.settings = settings;
        this.app = app;
        this.executor = executor;
    }

    public void markAgreementSeen() {
        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously.
        settings.getPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true).apply();
    }
}
