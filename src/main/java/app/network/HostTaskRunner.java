package app.network;

import android.telephony.TelephonyManager;

/**
 * Network reader reporting the operator only when its code (MCC+MNC) is the configured one.
 */
public class HostTaskRunner extends NetworkListener {
    public final String host;

    public HostTaskRunner(TelephonyManager telephonyManager, String host) {
        super(telephonyManager);
        this.host = host;
    }

    @Override
    public String operator() {
        String code = telephonyManager.getNetworkOperator();
        return code != null && code.equals(host) ? telephonyManager.getNetworkOperatorName() : null;
    }
}
