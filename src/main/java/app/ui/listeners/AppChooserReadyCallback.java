/*
 * Schedules activity.refreshTask to run 2000 ms later on the activity's handler, unless the user
 * has already dismissed the app-chooser help with "got it".
 */
package app.ui.listeners;

import app.callback.CancelListener;
import app.monster.view.MonsterDialog;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserReadyCallback implements CancelListener {

    public final AppChooserActivity activity;

    public AppChooserReadyCallback(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        if (activity.helper == null) {
            activity.helper = new MonsterDialog(activity.chooserController);
        }
        // The missing key counts as false, so on first use the task is posted. Once
        // AppChooserDialogCallback stores the flag, nothing is posted.
        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_app_chooser", false)) {
            activity.handler.postDelayed(activity.refreshTask, 2000L);
        }
    }

}
