/*
 * On click, only records a "not_now" analytics event with the dialog's current rating; nothing
 * else changes.
 */
package app.monster.view;

import android.view.View;

import app.util3.Analytics;

public class NotNowClickListener implements View.OnClickListener {
    public final RatingDialog dialog;

    public NotNowClickListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "not_now", this.dialog.rating);
    }
}
