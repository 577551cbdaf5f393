/*
 * Pairs an EuiccManager with a ClientProvider in two final fields. The constructor sets both once,
 * so they can be passed around as one value.
 */
package app.esim;

import android.telephony.euicc.EuiccManager;

import app.cache.ClientProvider;

public final class EuiccSession {
    public final EuiccManager euiccManager;
    public final ClientProvider settings;

    public EuiccSession(EuiccManager euiccManager, ClientProvider apiCompat) {
        this.euiccManager = euiccManager;
        settings = apiCompat;
    }
}
