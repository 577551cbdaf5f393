/*
 * Shows the app-chooser help dialog when the cancel callback fires. Its "got it" button stores the
 * pref_monster_dialog_app_chooser flag, and AppChooserReadyCallback reads that same flag to stop
 * scheduling its delayed refresh.
 */
package app.ui.listeners;

import android.view.View;

import app.callback.CancelListener;
import app.monster.view.MonsterDialog;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserDialogCallback implements CancelListener {

    public final AppChooserActivity activity;

    public AppChooserDialogCallback(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        // Creates the dialog only if none exists, so this callback and AppChooserReadyCallback
        // share one MonsterDialog per activity.
        if (activity.helper == null) {
            activity.helper = new MonsterDialog(activity.chooserController);
        }
        activity.helper.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written only when the button is tapped, not when the dialog appears.
                AppPreferences.getInstance().setFlag("pref_monster_dialog_app_chooser");
            }
        });
        activity.helper.showMessage(activity.getString(R.string.monster_dialog_appchooser_title), activity.getString(R.string.monster_dialog_appchooser_message));
    }

}
