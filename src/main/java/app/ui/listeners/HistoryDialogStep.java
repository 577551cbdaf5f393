/*
 * On cancel, shows the main activity's monster dialog with the history tab message, creating the
 * dialog first if needed. Its got-it button sets a preference flag recording that this message was
 * acknowledged.
 */
package app.ui.listeners;

import android.view.View;

import app.callback.CancelListener;
import app.monster.view.MonsterDialog;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class HistoryDialogStep implements CancelListener {
    public final MainActivity activity;

    public HistoryDialogStep(MainActivity a){
        this.activity = a;
    }
    @Override
    public void onCancel() {
        // Shares one dialog on the activity with the other dialog steps; whichever runs first
        // creates it.
        if(activity.monsterDialog == null){
            activity.monsterDialog = new MonsterDialog(activity.monsterController);
        }

        // Replaces whatever primary action the shared dialog held before.
        activity.monsterDialog.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().setFlag("pref_monster_dialog_history");
            }
        });

        activity.monsterDialog.showMessage(activity.getString(R.string.monster_dialog_historytab_title), activity.getString(R.string.monster_dialog_historytab_message));
    }
}
