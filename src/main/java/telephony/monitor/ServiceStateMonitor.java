/*
 * Forwards each service state change, paired with the TelephonyManager it came from, to
 * ServiceStateProbe.recordState; registration and threading come from BasePhoneMonitor.
 */
package telephony.monitor;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import app.cell.scan.ServiceStateProbe;

public class ServiceStateMonitor extends BasePhoneMonitor {

    @Override public PhoneStateListener createListener(final TelephonyManager manager) {
        return new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                String message = "onServiceStateChanged() called with: serviceState = [" + serviceState
                        + "] From thread: " + Thread.currentThread().getId()
                        + " isMainThread [" + (Looper.myLooper() == Looper.getMainLooper()) + "]";
                ServiceStateProbe.recordState(serviceState, manager);
            }
        };
    }

    @Override public int getListenEvents() {
        return PhoneStateListener.LISTEN_SERVICE_STATE;
    }

    @Override public String getName() {
        return "ServiceStateMonitor";
    }

    /**
     * Nothing per manager is held here, so stop relies only on the unregistering done by the base
     * class.
     */
    @Override public void cleanup(TelephonyManager telephonyManager) {
    }

    /**
     * Single shared instance, built on first access to the holder.
     */
    public static final class ServiceStateMonitorHolder {
        public static final ServiceStateMonitor instance = new ServiceStateMonitor();
    }

    public ServiceStateMonitor() { super(); }

}
