package app.network;

import android.telephony.TelephonyManager;

/**
 * Network reader reporting the operator of the default SIM.
 */
public class DefaultTaskRunner extends NetworkListener {

    public DefaultTaskRunner(TelephonyManager telephonyManager) {
        super(telephonyManager);
    }

    @Override
    public String operator() {
        return telephonyManager.getNetworkOperatorName();
    }
}
