/*
 * Handles acceptance in the GDPR dialog. It dismisses the dialog and sets gdprEnabled. When the
 * screen was opened from the GDPR agreement, it passes the choice back as the activity result;
 * otherwise it enables data collection for the whole app at once.
 */
package app.ui.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class GdprAcceptListener implements View.OnClickListener {

    public final SettingsDataCollectionActivity activity;
    public final AlertDialog dialog;

    public GdprAcceptListener(SettingsDataCollectionActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        activity.gdprEnabled = true;

        if (activity.fromGdprAgreement) {
            Intent intent = activity.getIntent();
            intent.putExtra("EXTRAS_GDPR_RESULT", activity.gdprEnabled);
            // setResult only records the result; the caller receives it when this activity
            // finishes.
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            Application.getInstance().enableDataCollection();
        }
    }

}
