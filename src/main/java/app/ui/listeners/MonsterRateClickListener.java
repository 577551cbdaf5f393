/*
 * Handles the rate button of the main activity's pending rating dialog. Each tap is logged, and
 * when a dialog is pending the chosen rating is logged too. A rating of 5 fades out the dialog
 * content, swaps the message to a thank-you text, and turns the buttons into yes and not now. Any
 * other rating opens a separate message screen with the rating as an extra.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.util3.Analytics;
import app.monster.view.FadeInAnimatorListener;
import app.monster.view.MessageFadeListener;
import app.monster.view.MonsterDialog;
import app.monster.view.NotNowClickListener;
import app.monster.view.RateClickListener;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class MonsterRateClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MonsterRateClickListener(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("main_activity", "monster_dialog_rate", "rate");
        // With no pending dialog, only the first event is logged.
        if (activity.pendingDialog != null) {

            Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_value", "rate", activity.pendingDialog.rating);

            // Only an exact rating of 5 takes this path; for example, 4 goes to the message
            // screen.
            if (activity.pendingDialog.rating == 5) {
                // Marked as rated before any animation starts.
                activity.pendingDialog.monsterDialog.rated = true;
                activity.pendingDialog.contentView.animate().setListener(new FadeInAnimatorListener(activity.pendingDialog)).alpha(0f).setDuration(200).start();

                MonsterDialog monsterDialog = activity.pendingDialog.monsterDialog;
                String thanks = activity.pendingDialog.context.getString(R.string.thanks);
                // The message changes only when the thanks text is non-empty and the message view
                // exists. The new text is stored on the dialog before the 200 ms fade-out starts.
                if (thanks != null && !thanks.isEmpty()) {
                    TextView messageView = monsterDialog.messageView;
                    if (messageView != null) {
                        monsterDialog.message = thanks;
                        messageView.animate().setListener(new MessageFadeListener(monsterDialog)).alpha(0f).setDuration(200).start();
                    }
                }

                // Both buttons are replaced at once, so the dialog never shows a mix of old and
                // new actions.
                activity.pendingDialog.monsterDialog.setPrimaryButton(activity.pendingDialog.context.getString(R.string.yes), new RateClickListener(activity.pendingDialog));
                activity.pendingDialog.monsterDialog.setSecondaryButton(activity.pendingDialog.context.getString(R.string.not_now), new NotNowClickListener(activity.pendingDialog));
            } else {
                // Started from the dialog's context, with the rating passed as an int extra.
                Intent i = new Intent(activity.pendingDialog.context, MessageMonsterActivity.class);
                i.putExtra("RATING_VALUE", activity.pendingDialog.rating);
                activity.pendingDialog.context.startActivity(i);
            }
        }
    }

}
