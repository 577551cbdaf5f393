/*
 * Sets gradeMode and decides whether to post activity.hideRunnable after 2000 ms. The
 * performance-help flag is checked first, then whether the header dialog is showing, then the
 * grade-experience flag and the count of stored choice records.
 */
package app.ui.listeners;

import app.callback.CancelListener;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class AppPerformanceRetryCallback implements CancelListener {

    public final AppPerformanceActivity activity;

    public AppPerformanceRetryCallback(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        // While the performance help has not been acknowledged, the runnable is posted and
        // gradeMode is left unchanged.
        if (!AppPreferences.getInstance().getPreferences()
            .getBoolean("pref_monster_dialog_app_performance", false)) {
            activity.handler.postDelayed(activity.hideRunnable, 2000L);
        } else {
            // The null check covers the case where no header dialog has been built yet; the code
            // then falls through to the grade check.
            if (activity.headerHelper != null && activity.headerHelper
                .isShowing()) {
                activity.gradeMode = false;
            } else {
                boolean enabled = AppPreferences.getInstance().getPreferences()
                    .getBoolean("pref_monster_dialog_grade_experience", false);
                // Example: the grade flag is absent and the count is 3, so gradeMode becomes true
                // and the runnable is posted; with a count of 1, gradeMode becomes false. The &&
                // skips the database query whenever the flag is set.
                if (!enabled && SpeedTestDatabase.getInstance(activity).choiceRecordDao().getCount() >= 2L) {
                    activity.gradeMode = true;
                    activity.handler.postDelayed(activity.hideRunnable, 2000L);
                } else {
                    activity.gradeMode = false;
                }
            }
        }
    }
}
