/*
 * Handles taps on links in the agreement text. A URL starting with "internal:" logs an analytics
 * event, turns on data collection in the presenter, and opens the data-collection settings screen
 * for a result. Any other URL is handed to the system with ACTION_VIEW.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.util3.DisplayUtils;
import app.util3.UrlClickableSpan;
import app.consent.ConsentAnalytics;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class AgreementLinkHandler implements UrlClickableSpan.LinkClickCallback {

    public final AgreementActivity activity;

    public AgreementLinkHandler(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrlClick(String url) {
        // url must not be null, because startsWith would throw.
        if (url.startsWith("internal:")) {
            ConsentAnalytics consent = activity.presenter;
            consent.tracker.trackEvent("agreement_activity", "go_to_settings");
            consent.dataCollectionEnabled = true;
            boolean gdprEnabled = consent.prefs.enabled;
            // The presenter's callback is cast to AgreementActivity, so a callback of any other
            // type throws ClassCastException.
            AgreementActivity view = (AgreementActivity) consent.callback;
            // The result comes back to the view's onActivityResult with request code 123, and the
            // intent carries the current GDPR flag from the preferences.
            DisplayUtils.startActivityForResultWithAnimation(view,
                SettingsDataCollectionActivity.createIntent(view, true, gdprEnabled), true, 123);
        } else {
            Activity view = (AgreementActivity) activity.presenter.callback;
            view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

}
