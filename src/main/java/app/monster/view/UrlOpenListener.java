/*
 * Handles a link tap from a UrlClickableSpan by opening, in a viewing activity, the address held
 * in a string resource read through the dialog's context.
 */
package app.monster.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util3.UrlClickableSpan;
import meteor.test.and.grade.internet.connection.speed.R;

public class UrlOpenListener implements UrlClickableSpan.LinkClickCallback {

    public final MonsterDialog dialog;
    public final Context context;

    public UrlOpenListener(MonsterDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onUrlClick(String url) {
        String marketInsightsUrl = dialog.context.getString(R.string.raltatia_market_insights_url);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketInsightsUrl));
        // NEW_TASK is required when starting an activity from a context that is not itself an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

}
