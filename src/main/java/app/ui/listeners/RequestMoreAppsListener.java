/*
 * Logs a request for more apps and opens MessageMonsterActivity in that mode.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.util3.Analytics;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class RequestMoreAppsListener implements View.OnClickListener {

    public final AppChooserActivity activity;

    public RequestMoreAppsListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("app_chooser_activity", "request_more_apps");
        Intent intent = new Intent(activity, MessageMonsterActivity.class);
        // The extra's value repeats its key, so the receiving screen can test for the key alone.
        intent.putExtra("INTENT_ACTION_REQUEST_MORE_APPS", "INTENT_ACTION_REQUEST_MORE_APPS");
        activity.startActivity(intent);
    }

}
