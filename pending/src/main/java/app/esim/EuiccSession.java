package app.esim;

import android.telephony.euicc.EuiccManager;

import app.core.ApiCompat;

/**
 * Pairs the platform eUICC manager with the API compatibility helper.
 */
public final class EuiccSession {
    public final EuiccManager euiccManager;
    public final ApiCompat settings;

    public EuiccSession(EuiccManager euiccManager, ApiCompat apiCompat) {
        this.euiccManager = euiccManager;
        settings = apiCompat;
    }
}
