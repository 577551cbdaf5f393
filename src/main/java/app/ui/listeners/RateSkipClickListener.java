package app.ui.listeners;

import android.view.View;

import app.util3.Analytics;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Listener that gets called if the user has skipped the rating dialog for the MainActivity.
 */
public class RateSkipClickListener implements View.OnClickListener {

    /**
     * The activity argument is not kept.
     */
    public RateSkipClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent(
            "main_activity",
            "monster_dialog_rate_skipped",
            "rate_skipped");
    }

}
