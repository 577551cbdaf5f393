/*
 * Listens for four Wi-Fi and connectivity broadcasts. Each of them triggers the same two
 * dispatches, in the same order, on the event dispatcher. Any other action is read and ignored, so
 * no event is dispatched for it.
 */
package com.raltatia.sdk.data.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import sdk.receiver.AsyncBroadcastReceiver
import sdk.receiver.IntentFilterProvider
import app.connectivity.ConnectionEvent

internal class WifiStateReceiver : AsyncBroadcastReceiver(), IntentFilterProvider {

    /**
     * The getter builds a new filter on every access, each time with the same four actions.
     */
    override val intentFilter: IntentFilter
        get() = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }

    override fun handleReceive(context: Context, intent: Intent) {

        // Every branch dispatches WIFI_ON_OFF before WIFI_CONNECTED_STATE_UPDATED, so listeners
        // always see that order whichever broadcast arrived.
        when (intent.action) {
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                sdk.eventDispatcher.dispatch(ConnectionEvent.WIFI_ON_OFF)
                sdk.eventDispatcher.dispatch(ConnectionEvent.WIFI_CONNECTED_STATE_UPDATED)
            }
            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                sdk.eventDispatcher.dispatch(ConnectionEvent.WIFI_ON_OFF)
                sdk.eventDispatcher.dispatch(ConnectionEvent.WIFI_CONNECTED_STATE_UPDATED)
            }
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                sdk.eventDispatcher.dispatch(ConnectionEvent.WIFI_ON_OFF)
                sdk.eventDispatcher.dispatch(ConnectionEvent.WIFI_CONNECTED_STATE_UPDATED)
            }
            WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION -> {
                sdk.eventDispatcher.dispatch(ConnectionEvent.WIFI_ON_OFF)
                sdk.eventDispatcher.dispatch(ConnectionEvent.WIFI_CONNECTED_STATE_UPDATED)
            }
            else -> {
                // Unmatched actions fall through here and dispatch nothing.
                intent.action
            }
        }
    }
}
