/*
 * Sends byte payloads to a named destination with string properties and an int value, and reports
 * settings results and level changes to the one Callback that is set.
 */
package app.connectivity;

import java.util.Map;

public interface PacketSender {

    interface Callback {
        void onSettingsChanged(RequestResult result);

        void onLevelChanged(int first, int second);
    }

    void setCallback(Callback callback);

    void sendPacket(String destination, byte[] data, Map<String, String> properties, int value);
}
