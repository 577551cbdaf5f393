/*
 * Offers the grading programme in a dialog that has a "don't show again" checkbox as its extension
 * view. Joining marks the programme joined, turns gradeMode off, refreshes the fragments and
 * chains into GradeThisAppDialogCallback. Declining marks the programme not joined. When the
 * checkbox is ticked, declining also suppresses the grade-experience prompt; when it is not
 * ticked, declining only refreshes the fragments.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import app.callback.CancelListener;
import app.util3.Analytics;
import app.monster.view.MonsterDialog;
import app.monster.view.MonsterView;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public class AppPerformanceGradeDialogCallback implements CancelListener {

    public final AppPerformanceActivity activity;
    public AppPerformanceGradeDialogCallback(AppPerformanceActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCancel() {
        activity.monsterHelper = new MonsterDialog(activity.dialogController);
        // Inflates through the application context with a null root, so the checkbox layout is not
        // attached until the dialog embeds it.
        LayoutInflater inflater = (LayoutInflater) Application.getAppContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View checkArea = inflater.inflate(R.layout.monster_extension_dont_show_again_checkbox, null);
        // The checkbox is captured by the decline listener, which reads its state at click time
        // rather than when the dialog is built.
        final CheckBox checkBox = (CheckBox) checkArea.findViewById(R.id.cbDontShowAgain);
        activity.monsterHelper.setPrimaryButton(activity.getString(R.string.meteor_grading_programme_dialog_join),
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppPreferences.getInstance().setGradingProgrammeJoined(true);
                    activity.gradeMode = false;
                    AppPerformanceActivity.refreshFragments(activity);
                    Analytics.INSTANCE.trackEvent("app_performance_activity", "clicked_monster",
                        "show_grade_experience_button_dialog");
                    // Show the "grade this app" dialog once the monster view is ready
                    MonsterView monsterView = activity.dialogController;
                    GradeThisAppDialogCallback callback = new GradeThisAppDialogCallback(activity);
                    // Registers the grade dialog to run when the monster view finishes setting up.
                    // If the view is already attached, onCancel is called right away.
                    monsterView.setupListener = callback;
                    if (monsterView.isAttached) {
                        callback.onCancel();
                    }
                }
            });
        activity.monsterHelper.setSecondaryButton(activity.getString(R.string.meteor_grading_programme_dialog_not_interested),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean checked = checkBox.isChecked();
                    // Ticked: storing pref_monster_dialog_grade_experience makes
                    // AppPerformanceRetryCallback stop entering grade mode. Unticked: gradeMode is
                    // left unchanged and the fragments are only refreshed.
                    if (checked) {
                        AppPreferences.getInstance().setFlag("pref_monster_dialog_grade_experience");
                        activity.gradeMode = false;
                    } else {
                        AppPerformanceActivity.refreshFragments(activity);
                    }
                    // Runs in both branches, so declining always records the programme as not
                    // joined.
                    AppPreferences.getInstance().setGradingProgrammeJoined(false);
                }
            });
        activity.monsterHelper.showWithExtension(
            activity.getString(R.string.grade_experience_dialog_title),
            activity.getString(R.string.meteor_grading_programme_dialog_explanation),
            checkArea);
    }
}
