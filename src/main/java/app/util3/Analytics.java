/*
 * Wraps FirebaseAnalytics in a single enum instance for screen views and custom events. init must
 * be called with a context before any other method, because the other methods use
 * mFirebaseAnalytics directly and it is null until then. Each shorter trackEvent overload passes
 * null for the missing label or value and ends in the four-argument version.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Handles Analytics integration.
 */
public enum Analytics {
    INSTANCE;

    public static final String ANALYTICS_PARAM_ACTION = "action";
    public static final String ANALYTICS_PARAM_LABEL = "label";
    public static final String TAG = "Analytics";
    public FirebaseAnalytics mFirebaseAnalytics;

    public void init(Context context) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void reportScreenView(Activity activity, String screenName) {
        // A null class override lets the library use the activity's own class name for the screen.
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, null);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null);
    }

    /*
     * Logs an event named by the category, with the action,
     * an optional label and an optional value as parameters.
     */
    public void trackEvent(String category, String action, String label, Integer value) {
        String message = "trackEvent() called with: category = [" + category + "], action = [" + action + "], label = [" + label + "], value = [" + value + "]";
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(ANALYTICS_PARAM_ACTION, action);
        if (!TextUtils.isEmpty(label)) {
            bundle.putString(ANALYTICS_PARAM_LABEL, label);
        }
        if (value != null) {
            bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        }

        // The category is also the event name, so trackEvent("share", "tap") logs an event called
        // share with the category and action as parameters. An empty label and a null value are
        // left out of the bundle.
        mFirebaseAnalytics.logEvent(category, bundle);
    }
}
