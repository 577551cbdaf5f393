/*
 * Builds and shows the rating dialog: "Not now" logs a skip, and "Rate" goes to
 * MonsterRateClickListener. It then records when the user was asked, as epoch milliseconds under
 * pref_monster_dialog_rate_asked_time.
 */
package app.ui.listeners;

import android.widget.Button;

import app.monster.view.MonsterDialog;
import app.monster.view.RatingDialog;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class RateDialogTask implements Runnable {

    public final MainActivity activity;

    public RateDialogTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The RatingDialog must exist before showWithExtension reads its contentView below.
        activity.pendingDialog = new RatingDialog(activity, activity.monsterDialog);
        activity.monsterDialog.setSecondaryButton(
            activity.getResources().getString(R.string.not_now),
            new RateSkipClickListener(activity));
        activity.monsterDialog.setPrimaryButton(
            activity.getResources().getString(R.string.rate),
            new MonsterRateClickListener(activity));
        // The rate button stays disabled until a rating is chosen
        MonsterDialog dialog = activity.monsterDialog;
        Button positiveButton = dialog.primaryButton;
        // If the dialog has no primary button, the styling and disabling are skipped.
        if (positiveButton != null) {
            positiveButton.setBackgroundResource(R.drawable.button_gray_border_transparent_selector);
            dialog.primaryButton.setEnabled(false);
        }
        // The message is an empty string, so the rating content view supplies the body.
        activity.monsterDialog.showWithExtension(
            activity.getString(R.string.monster_rate_title),
            "",
            activity.pendingDialog.contentView);
        // apply() writes the timestamp asynchronously, without blocking the UI thread.
        AppPreferences.getInstance().getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis()).apply();
    }

}
