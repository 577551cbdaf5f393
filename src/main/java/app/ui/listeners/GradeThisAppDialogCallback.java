/*
 * Builds the "grade this app" dialog. Its "got it" button stores
 * pref_monster_dialog_grade_experience, the flag AppPerformanceRetryCallback checks before
 * entering grade mode. The dialog is anchored to the current app's experience button when one is
 * found, and otherwise shown as a plain message.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Button;

import app.callback.CancelListener;
import app.grade.ui.PerformanceFragment;
import app.monster.view.DialogContent;
import app.monster.view.MonsterDialog;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public class GradeThisAppDialogCallback implements CancelListener {

    public final AppPerformanceActivity activity;

    public GradeThisAppDialogCallback(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.monsterHelper = new MonsterDialog(activity.dialogController);
        activity.monsterHelper.setPrimaryButton(activity.getString(R.string.got_it),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setFlag("pref_monster_dialog_grade_experience");
                }
            });
        // With no fragments, nothing is shown at all, even though the button has already been set
        // up.
        if (!activity.fragments.isEmpty()) {
            Button view = null;
            // Look for the experience button of the fragment that shows the current app
            for (PerformanceFragment current : activity.fragments) {
                // A null currentTitle matches no fragment, which leads to the plain-message
                // fallback.
                if (activity.currentTitle != null
                    && activity.currentTitle.equals(current.performance.name)) {
                    view = current.experienceButton;
                    // Stops at the first match, so if two fragments share a name, the earlier one
                    // is used.
                    break;
                }
            }
            if (view != null) {
                final DialogContent tag = new DialogContent(
                    activity.getString(R.string.grade_experience_grade_this_app),
                    activity.getString(R.string.grade_experience_dialog_explanation));
                // The title and explanation are attached to the button as its tag, because
                // showForView receives only the view and a flag.
                view.setTag(tag);
                activity.monsterHelper.showForView(view, false);
            } else {
                activity.monsterHelper.showMessage(
                    activity.getString(R.string.grade_experience_grade_this_app),
                    activity.getString(R.string.grade_experience_dialog_explanation));
            }
        }
    }

}
