package app.monster.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.preferences.AppPreferences;
import app.util3.Analytics;

public class RateClickListener implements View.OnClickListener {
    public final RatingDialog dialog;

    public RateClickListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "go_to_google_play", dialog.rating);

        var context = dialog.context;
        var uri = Uri.parse("market://details?id="+ context.getPackageName());
        var intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
            Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate", "user_has_rated", dialog.rating);
            AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).apply();
        } catch (ActivityNotFoundException e) {
            // The 1 is Toast.LENGTH_LONG.
            Toast.makeText(context, " unable to find market app", 1).show();
        }
    }
}
