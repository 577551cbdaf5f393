/*
 * Bundles twelve device-level dependencies into one immutable holder, from the Android Context and
 * TelephonyManager to providers for network, Wi-Fi, battery, time, events and logging, so
 * consumers can take them as a single argument. Each field is assigned once in the constructor and
 * exposed directly. The two accessors read carrier data from the carrierInfo store on every call
 * instead of keeping a copy.
 */
package d.c.b.d.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.connectivity.ConnectionChecker;
import app.core.logging.Logger;
import app.storage.NetworkMonitor;
import app.storage.SettingsStore;
import app.system.Clock;
import app.system.EventSink;
import app.system.NetworkInfoProvider;
import app.system.TelephonyManagerProvider;
import app.upload.net.WifiInfoProvider;
import app.video.player.BatteryInfoProvider;

public final class DeviceContext {
    public final Context context;
    public final TelephonyManagerProvider settings;
    public final ConnectionChecker cacheStore;
    public final Logger logger;
    public final EventSink eventSink;
    public final NetworkInfoProvider networkInfo;
    public final WifiInfoProvider wifiInfo;
    public final BatteryInfoProvider batteryInfo;
    public final Clock clock;
    public final SettingsStore carrierInfo;
    public final NetworkMonitor phoneState;
    public final TelephonyManager telephonyManager;

    public DeviceContext(Context context, TelephonyManagerProvider settings, ConnectionChecker cacheStore, Logger logger, EventSink eventSink, NetworkInfoProvider networkInfo, WifiInfoProvider wifiInfo, BatteryInfoProvider batteryInfo, Clock clock, SettingsStore carrierInfo, NetworkMonitor phoneState, TelephonyManager telephonyManager) {
        this.context = context;
        this.settings = settings;
        this.cacheStore = cacheStore;
        this.logger = logger;
        this.eventSink = eventSink;
        this.networkInfo = networkInfo;
        this.wifiInfo = wifiInfo;
        this.batteryInfo = batteryInfo;
        this.clock = clock;
        this.carrierInfo = carrierInfo;
        this.phoneState = phoneState;
        this.telephonyManager = telephonyManager;
    }

    /**
     * Calls getConfig() on each invocation, so the name reflects the configuration current at call
     * time, not at construction.
     */
    public final String getCarrierName() {
        return carrierInfo.getConfig().carrierName;
    }

    /**
     * Same live read as getCarrierName: the flag comes from carrierInfo's configuration, not from
     * telephonyManager.
     */
    public final boolean isRoaming() {
        return carrierInfo.getConfig().roaming;
    }
}
