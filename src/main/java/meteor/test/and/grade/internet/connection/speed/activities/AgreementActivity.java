/*
 * Shows the agreement screen and moves on to MainActivity once the user consents. Consent comes
 * either from the agree button or from an activity result with request code 123. onCreate applies
 * the color-blind theme before super.onCreate. It then builds ConsentPrefs on the shared thread
 * pool executor and a ConsentAnalytics presenter, which both handlers later read, and renders the
 * HTML description with its link spans replaced by AgreementLinkHandler. Both paths mark the
 * agreement seen, queue a DelayedConsentUpdate on that executor, track the choice, then start
 * MainActivity and finish.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.consent.ConsentAnalytics;
import app.consent.ConsentCallback;
import app.consent.ConsentPrefs;
import app.consent.DelayedConsentUpdate;
import app.preferences.AppPreferences;
import app.ui.listeners.AgreementLinkHandler;
import app.util3.Analytics;
import app.util3.DisplayUtils;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;

public class AgreementActivity extends BaseActivity implements ConsentCallback {

    public ConsentAnalytics presenter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        DisplayUtils.applyColorBlindTheme( this );
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_agreement );

        final ConsentPrefs prefs =
          new ConsentPrefs( AppPreferences.getInstance(), Application.getServices(), AsyncTask.THREAD_POOL_EXECUTOR );
        presenter = new ConsentAnalytics(this, prefs, Analytics.INSTANCE);

        final Button buttonAgree = (Button) findViewById( R.id.buttonAgree );
        // The lambda captures the button so the handler can detach its own listener.
        buttonAgree.setOnClickListener( v -> onAgreeClicked( buttonAgree, v) );

        presenter.tracker.trackEvent( "agreement_activity", "agreement_shown" );

        final TextView descriptionAgreement = (TextView) findViewById( R.id.descriptionAgreement );
        descriptionAgreement.setMovementMethod( LinkMovementMethod.getInstance() );
        final String text = getResources().getString( R.string.descriptionAgreement );
        descriptionAgreement.setText( DisplayUtils.replaceUrlSpans( DisplayUtils.fromHtml( text ) , new AgreementLinkHandler(this) ) );
    }

    public void onAgreeClicked( Button buttonAgree, View v) {
        // With the listener cleared, later taps do nothing, so consent is recorded and
        // MainActivity started only once.
        buttonAgree.setOnClickListener( null );
        presenter.tracker.trackEvent( "agreement_activity", "agreed" );
        final ConsentPrefs prefs = presenter.prefs;
        // Read before markAgreementSeen runs, and passed unchanged to the queued
        // DelayedConsentUpdate.
        final boolean gdprAccepted = prefs.enabled;
        prefs.markAgreementSeen();
        presenter.prefs.executor.execute( new DelayedConsentUpdate( presenter.prefs, gdprAccepted ) );
        presenter.trackChoice();
        // The cast throws ClassCastException unless callback holds an AgreementActivity; onCreate
        // passed this as the presenter's first argument.
        final Activity activity = (AgreementActivity) presenter.callback;
        DisplayUtils.startActivityWithAnimation( activity, new Intent( activity, MainActivity.class ), true );
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data );

        // result of the GDPR consent screen
        if ( requestCode == 123 && data != null )
        {
            final boolean result = data.getBooleanExtra( "EXTRAS_GDPR_RESULT", false );
            final ConsentPrefs prefs = presenter.prefs;
            // Stored even when false, but only a true result records consent and leaves the
            // screen. On false the user stays here.
            prefs.enabled = result;
            if ( result )
            {
                prefs.markAgreementSeen();
                // Unlike the button path, which passes the flag read at the click, this update
                // always passes true.
                presenter.prefs.executor.execute( new DelayedConsentUpdate( presenter.prefs, true ) );
                presenter.trackChoice();
                final Activity activity = (AgreementActivity) presenter.callback;
                DisplayUtils.startActivityWithAnimation( activity, new Intent( activity, MainActivity.class ), true );
                activity.finish();
            }
        }
    }

}
