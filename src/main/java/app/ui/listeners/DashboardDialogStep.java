/*
 * On cancel, shows the main activity's monster dialog with the map message, creating the dialog
 * first if the activity has none yet. Its got-it button sets a preference flag recording that this
 * message was acknowledged.
 */
package app.ui.listeners;

import android.view.View;

import app.callback.CancelListener;
import app.monster.view.MonsterDialog;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class DashboardDialogStep implements CancelListener {
    public final MainActivity activity;

    public DashboardDialogStep(MainActivity a){
        this.activity = a;
    }
    @Override
    public void onCancel() {
        if(activity.monsterDialog == null){
            // The dialog lives on the activity, so every dialog step reuses one instance.
            activity.monsterDialog = new MonsterDialog(activity.monsterController);
        }

        // Replaces whatever primary action the shared dialog held before.
        activity.monsterDialog.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().setFlag("pref_monster_dialog_dashboard");
            }
        });
        activity.monsterDialog.showMessage(activity.getString(R.string.monster_dialog_title_map), activity.getString(R.string.monster_dialog_map_message));
    }
}
