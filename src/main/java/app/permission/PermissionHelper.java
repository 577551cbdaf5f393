/*
 * Answers permission queries for location, network, phone and Wi-Fi state through one checker
 * picked at construction. The pick uses the target SDK that TargetSdkHolder records: an app
 * targeting API 22 or lower running on API 23 or higher gets the legacy checker, and every other
 * case gets the ContextCompat one. Boolean queries compare the checker's code with zero. The three
 * interface overrides map the sink and connection checks onto the network, phone and Wi-Fi
 * queries.
 */
package app.permission;

import android.os.Build;

import app.cache.ClientProvider;
import app.device.state.ConnectionChecker;
import d.c.b.c.a.device.TaskEventSink;

public class PermissionHelper implements TaskEventSink, ConnectionChecker {
    public final PermissionChecker checker;

    /**
     * Holds the shared instance, built when this holder class is first loaded.
     */
    public static final class PermissionRegistry {
        public static final PermissionHelper INSTANCE = new PermissionHelper();
    }

    public PermissionHelper() {
        // Built only for its side effect of setting the static targetSdkVersion that the next
        // check reads; -1 means no context was available.
        new TargetSdkHolder();
        boolean z = false;
        // Apps targeting API 22 or lower that run on API 23+ use the legacy checker
        if (TargetSdkHolder.targetSdkVersion != -1 && TargetSdkHolder.targetSdkVersion <= 22) {
            // A missing ClientProvider instance throws a NullPointerException here.
            if (ClientProvider.getInstance() == null) {
                throw null;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                z = true;
            }
        }
        this.checker = z ? new LegacyPermissionChecker() : new ContextPermissionChecker();
    }

    public final boolean isPermissionGranted(String str) {
        // Zero is the granted code, so any denial code yields false.
        return this.checker.checkPermission(str) == 0;
    }

    public Integer isBackgroundLocationGranted() {
        if (ClientProvider.getInstance() == null) {
            throw null;
        }
        // Below API 29 there is no separate background location permission, so null is returned
        // instead of a status code.
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        return Integer.valueOf(this.checker.checkPermission("android.permission.ACCESS_BACKGROUND_LOCATION"));
    }

    public boolean hasFineLocation() {
        return isPermissionGranted("android.permission.ACCESS_FINE_LOCATION");
    }

    public boolean hasLocation() {
        // Coarse location is checked only when fine location is not granted.
        return hasFineLocation() || isPermissionGranted("android.permission.ACCESS_COARSE_LOCATION");
    }

    public boolean hasNetworkState() {
        return isPermissionGranted("android.permission.ACCESS_NETWORK_STATE");
    }

    public boolean hasPhoneState() {
        return isPermissionGranted("android.permission.READ_PHONE_STATE");
    }

    public boolean hasWifiState() {
        return isPermissionGranted("android.permission.ACCESS_WIFI_STATE");
    }

    /** Network state may be read. */
    @Override
    public boolean hasPermission() {
        return hasNetworkState();
    }

    /** Phone state may be read. */
    @Override
    public boolean isReady() {
        return hasPhoneState();
    }

    /** Wi-Fi state may be read. */
    @Override
    public boolean isAllowed() {
        return hasWifiState();
    }
}
