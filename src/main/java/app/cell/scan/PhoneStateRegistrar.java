/*
 * Registers the CellScanListener's inner PhoneListener with a TelephonyManager for service-state
 * and signal-strength updates when it is run.
 */
package app.cell.scan;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A runnable to register a listener for phone state changes.
 */
public class PhoneStateRegistrar implements Runnable {
    public final CellScanListener listener;
    public final TelephonyManager telephonyManager;

    public PhoneStateRegistrar(CellScanListener listener, TelephonyManager telephonyManager) {
        this.listener = listener;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void run() {
        // Creates the listener only once and reuses it on later runs, so repeated registrations
        // pass the same instance.
        if (listener.phoneListener == null) {
            listener.phoneListener = listener.new PhoneListener();
        }
        telephonyManager.listen(listener.phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE |
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
}
