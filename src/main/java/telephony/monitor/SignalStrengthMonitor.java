/*
 * Forwards signal strength changes, with their TelephonyManager, to SignalStrengthHandler, and on
 * stop shuts down the executor of the CellSignalSample kept for each manager. Listening and the
 * handler thread come from BasePhoneMonitor.
 */
package telephony.monitor;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.cell.scan.CellSignalSample;
import app.cell.scan.SignalStrengthHandler;

import java.util.concurrent.TimeUnit;

public class SignalStrengthMonitor extends BasePhoneMonitor {

    @Override public PhoneStateListener createListener(final TelephonyManager manager) {
        return new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                String message = "onSignalStrengthsChanged() called with: signalStrength = [" + signalStrength
                        + "] From thread: " + Thread.currentThread().getId()
                        + " isMainThread [" + (Looper.myLooper() == Looper.getMainLooper()) + "]";
                SignalStrengthHandler.onSignalStrengthChanged(signalStrength, manager);
            }
        };
    }

    /**
     * Runs on the thread calling stop, after the listener is unregistered, and can block it for up
     * to 10 seconds per manager: 5 for an orderly shutdown and 5 more after shutdownNow.
     */
    @Override public void cleanup(TelephonyManager telephonyManager) {
        // Stop the sample's executor, forcing it down if it does not finish in time
        CellSignalSample sample = SignalStrengthHandler.getSample(telephonyManager);
        // Holding the sample's lock keeps other code that synchronizes on it away from the
        // executor while it is being shut down.
        synchronized (sample.lock) {
            if (sample.executor != null) {
                sample.executor.shutdown();
                try {
                    if (!sample.executor.awaitTermination(5, TimeUnit.SECONDS)) {
                        sample.executor.shutdownNow();
                        sample.executor.awaitTermination(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    sample.executor.shutdownNow();
                }
            }
        }
    }

    @Override public int getListenEvents() {
        return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
    }

    @Override public String getName() {
        return "SignalStrengthMonitor";
    }

    public static final class SignalStrengthMonitorHolder {
        public static final SignalStrengthMonitor instance = new SignalStrengthMonitor();
    }

    public SignalStrengthMonitor() { super(); }
}
