package app.measurement.monitor;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.cell.scan.CallParametersResult;
import telephony.monitor.BasePhoneMonitor;

/**
 * Phone monitor of CallParametersInstruction: follows the call state of each SIM and records the
 * direction of the current call in the shared CallParametersResult. A call that went off-hook
 * after ringing is incoming (IN), one that went off-hook without ringing is outgoing (OUT).
 */
public class CallMonitor extends BasePhoneMonitor {

    @Override public PhoneStateListener createListener(final TelephonyManager manager) {
        return new PhoneStateListener() {
            // Whether this SIM rang since it was last idle.
            private boolean ringing;

            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        ringing = true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        CallParametersResult.getInstance().direction = ringing
                                ? CallParametersResult.CallDirection.IN
                                : CallParametersResult.CallDirection.OUT;
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        ringing = false;
                        break;
                }
            }
        };
    }

    @Override public int getListenEvents() {
        return PhoneStateListener.LISTEN_CALL_STATE;
    }

    @Override public String getName() {
        return "CallMonitor";
    }

    @Override public void cleanup(TelephonyManager telephonyManager) {
    }

    public static final class Holder {
        public static final CallMonitor INSTANCE = new CallMonitor();
    }
}
