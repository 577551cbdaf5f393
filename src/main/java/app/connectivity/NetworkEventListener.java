/*
 * Accepts named events with string parameters and an int value, and lets StateCallback instances
 * be added to hear about level and settings changes.
 */
package app.connectivity;

import java.util.Map;

public interface NetworkEventListener {

    interface StateCallback {
        void onLevelChanged(int first, int second);

        void onSettingsChanged(RequestResult result);
    }

    void addListener(StateCallback stateCallback);

    void notifyEvent(String event, Map<String, String> params, int value);
}
