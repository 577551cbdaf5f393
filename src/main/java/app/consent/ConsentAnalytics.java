/*
 * Records the user's data-collection choice as an analytics event. It picks one of three labels
 * from its own dataCollectionEnabled flag and the enabled flag of the shared ConsentPrefs.
 */
package app.consent;

import app.util3.Analytics;

public class ConsentAnalytics {
    public ConsentCallback callback;
    public ConsentPrefs prefs;
    public Analytics tracker;
    public boolean dataCollectionEnabled = false;

    public ConsentAnalytics(ConsentCallback callback, ConsentPrefs prefs, Analytics tracker) {
        this.callback = callback;
        this.prefs = prefs;
        this.tracker = tracker;
    }

    public void trackChoice() {
        // When the local flag is false, the first label is sent whatever prefs holds;
        // prefs.enabled decides between the other two labels only when the flag is true.
        if(!dataCollectionEnabled)
            tracker.trackEvent("agreement_activity", "data_collection_enabled_with_agreement");
        else if(dataCollectionEnabled && !prefs.enabled)
            tracker.trackEvent("agreement_activity", "data_collection_disabled_from_settings");
        else
            tracker.trackEvent("agreement_activity", "data_collection_kept_enabled_from_settings");
    }
}
