/*
 * Builds the app-performance help dialog each time the callback fires. Its "got it" button stores
 * pref_monster_dialog_app_performance. AppPerformanceRetryCallback reads both that flag and this
 * headerHelper's showing state.
 */
package app.ui.listeners;

import android.view.View;

import app.callback.CancelListener;
import app.monster.view.MonsterDialog;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public class AppPerformanceDialogCallback implements CancelListener {

    public final AppPerformanceActivity activity;

    public AppPerformanceDialogCallback(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        // A new MonsterDialog replaces any earlier headerHelper on every call. The app-chooser
        // callbacks instead reuse an existing one.
        activity.headerHelper = new MonsterDialog(activity.dialogController);
        activity.headerHelper.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.getInstance().setFlag("pref_monster_dialog_app_performance");
            }
        });
        activity.headerHelper.showMessage(
            activity.getString(R.string.monster_dialog_appperformance_title),
            activity.getString(R.string.monster_dialog_appperformance_message));
    }

}
