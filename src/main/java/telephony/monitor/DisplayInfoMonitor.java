/*
 * Watches telephony display info and keeps the latest TelephonyDisplayInfo in the shared
 * TelephonyDisplayResult instance, which is created on the first callback. A listener is only
 * built when the phone state permission is present; otherwise createListener returns null and the
 * base class skips that manager. Callbacks run on the base class's handler thread, and the one
 * shared instance lives in DisplayInfoMonitorHolder.
 */
package telephony.monitor;

import android.annotation.SuppressLint;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import app.cell.scan.TelephonyDisplayResult;
import app.permission.PermissionHelper;

@SuppressWarnings("WeakerAccess")
public class DisplayInfoMonitor extends BasePhoneMonitor {
    public PermissionHelper config = PermissionHelper.PermissionRegistry.INSTANCE;

    @Override public PhoneStateListener createListener(final TelephonyManager telephonyManager) {
        String message = "getPhoneStateListenerForTelephonyManager() called with: telephonyManager = [" + telephonyManager + "]";

        if (config.hasPhoneState()) {
            return new PhoneStateListener() {
                @SuppressLint("MissingPermission") @Override
                public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
                    // Checked again on each callback because the permission can be revoked after
                    // registration; a callback without it is ignored.
                    if (config.hasPhoneState()) {
                        String changeMessage = "onDisplayInfoChanged - " + displayInfo;
                        super.onDisplayInfoChanged(displayInfo);
                        if (TelephonyDisplayResult.instance == null) {
                            TelephonyDisplayResult.instance = new TelephonyDisplayResult();
                        }
                        TelephonyDisplayResult result = TelephonyDisplayResult.instance;
                        String updateMessage = "updateTelephonyDisplayInfo() called with: telephonyDisplayInfo = [" + displayInfo + "]";
                        // Each change overwrites the previous value, so only the latest display
                        // info is kept.
                        result.displayInfo = displayInfo;
                    }
                }
            };
        }
        return null;
    }

    @Override public int getListenEvents() {
        return PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
    }

    @Override public String getName() {
        return "TelephonyDisplayInfoMonitor";
    }

    @Override public void cleanup(TelephonyManager telephonyManager) {
        // Since the phone state listener is already unregistered at this point,
        // there will be no more new requests to run on the thread.
    }

    /**
     * The instance is created when the holder class is first used, which also starts its handler
     * thread.
     */
    public static final class DisplayInfoMonitorHolder {
        public static final DisplayInfoMonitor instance = new DisplayInfoMonitor();
    }

    public DisplayInfoMonitor() { super(); }
}
