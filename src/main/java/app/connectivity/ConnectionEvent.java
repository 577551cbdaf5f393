/*
 * Names connectivity changes: cellular or Wi-Fi connection state updates, and Wi-Fi being switched
 * on or off.
 */
package app.connectivity;

public enum ConnectionEvent {
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF
}
