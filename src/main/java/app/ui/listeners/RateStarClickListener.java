/*
 * Handles taps on one rating star, each listener holding a fixed value. A tap on a different value
 * stores it on the activity, logs it, and redraws the stars so the first rating stars are filled.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ImageButton;

import app.util3.Analytics;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class RateStarClickListener implements View.OnClickListener {

    public final MessageMonsterActivity activity;
    public final int rating;

    public RateStarClickListener(MessageMonsterActivity activity, int rating) {
        this.activity = activity;
        this.rating = rating;
    }

    @Override
    public void onClick(View view) {
        // Tapping the star that is already selected changes nothing and logs no event.
        if (activity.rating != rating) {
            activity.rating = rating;
            Analytics.INSTANCE.trackEvent(
                "message_monster_activity", "monster_message_rate_value_changed", "rate", rating);
            for (int i = 0; i < activity.ratingStars.length; i++) {
                ImageButton star = activity.ratingStars[i];
                // Example: with rating 3 and five stars, indices 0 to 2 are filled and 3 to 4 are
                // empty; a rating of 0 would leave all five empty.
                star.setImageResource(i < rating ? R.drawable.star_fill : R.drawable.star_empty);
            }
        }
    }
}
