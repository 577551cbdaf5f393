/*
 * Shows the welcome screen and leaves routing to a WelcomeNavigator built from preferences, the
 * application and analytics. On create it either opens the main screen at once, or sends returning
 * users who have the update flag set and need no terms update straight to the agreement, or waits
 * for the button. A click detaches the button's listener, records an analytics event, sets the
 * update flag and then opens main or the agreement by the same skip check.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import app.welcome.WelcomeCallback;
import app.welcome.WelcomeConfig;
import app.welcome.WelcomeNavigator;
import app.preferences.AppPreferences;
import app.util3.Analytics;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class WelcomeActivity extends BaseActivity implements WelcomeCallback {

    public WelcomeNavigator presenter;


    @Override public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and layout are
        // created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        WelcomeConfig config = new WelcomeConfig(this, AppPreferences.getInstance(), Application.getInstance());
        presenter = new WelcomeNavigator(this, config, Analytics.INSTANCE);

        final Button button = findViewById(R.id.btLetsGo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prevent from multiple clicks
                button.setOnClickListener(null);

                WelcomeNavigator navigator = presenter;
                navigator.analytics.trackEvent("welcome_activity", "clicked_button_to_accept_terms");
                // The flag is written before navigating, so the returning-user check in onCreate
                // sees it on the next launch.
                navigator.config.settings.getPreferences().edit().putBoolean("pref_update_hack_done", true).apply();
                if (navigator.shouldSkipWelcome()) {
                    navigator.openMain(true);
                } else {
                    navigator.openAgreement();
                }
            }
        });

        if (presenter.shouldSkipWelcome()) {
            presenter.openMain(false);
        } else {
            // returning users who already went through the update skip straight to the terms
            WelcomeConfig welcomeConfig = presenter.config;
            if (!welcomeConfig.settings.getPreferences().getBoolean("pref_is_first_time_launch", true)
                    && welcomeConfig.settings.getPreferences().getBoolean("pref_update_hack_done", false)
                    && !welcomeConfig.settings.isTermsUpdateNeeded(welcomeConfig.application)) {
                presenter.openAgreement();
            }
        }
    }
}
