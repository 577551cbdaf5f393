package meteor.test.and.grade.internet.connection.speed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.preferences.AppPreferences;
import app.util3.UrlClickableSpan;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agreeing saves the flags, starts data collection and opens Main; the internal link opens the settings. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Before
    public void setUp() {
        AppPreferences.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void agreeingSavesTheFlagsAndOpensMain() throws Exception {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        agreement.findViewById(R.id.buttonAgree).performClick();
        assertTrue(AppPreferences.getInstance().getNoPermissionSelected(agreement));
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(agreement.isFinishing());
        // DelayedConsentUpdate runs on the thread pool: the consent is stored for the SDK switcher.
        for (int i = 0; i < 50 && !AppPreferences.getInstance().getConsentAccepted(); i++) {
            Thread.sleep(100);
        }
        assertTrue(AppPreferences.getInstance().getConsentAccepted());
        assertFalse(AppPreferences.getInstance().isTermsUpdateNeeded(agreement));
    }

    @Test
    public void internalLinkOpensTheSettingsAndTheirAcceptanceOpensMain() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView text = agreement.findViewById(R.id.descriptionAgreement);
        UrlClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), UrlClickableSpan.class);
        UrlClickableSpan internal = null;
        for (UrlClickableSpan span : spans) {
            if (span.mUrl.startsWith("internal:")) internal = span;
        }
        internal.onClick(text);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(agreement).getNextStartedActivityForResult();
        assertEquals(123, started.requestCode);
        assertEquals(SettingsDataCollectionActivity.class.getName(), started.intent.getComponent().getClassName());

        // the settings screen, opened from the agreement, reports the acceptance back
        SettingsDataCollectionActivity settings =
                Robolectric.buildActivity(SettingsDataCollectionActivity.class, started.intent).setup().get();
        settings.findViewById(R.id.btEnableDataCollection).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.btGdprAccept).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("EXTRAS_GDPR_RESULT", false));

        shadowOf(agreement).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(AppPreferences.getInstance().getNoPermissionSelected(agreement));
        assertEquals(MainActivity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
    }
}
