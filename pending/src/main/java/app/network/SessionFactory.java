/*
 * Builds a new NetworkSession on each create call, every one sharing the monitor and telephony
 * config given to this factory.
 */
package app.network;

import app.storage.NetworkMonitor;
import app.telephony.TelephonyConfig;

public final class SessionFactory {

    public final NetworkMonitor monitor;
    public final TelephonyConfig config;

    public SessionFactory(NetworkMonitor monitor, TelephonyConfig config) {
        this.monitor = monitor;
        this.config = config;
    }

    public final NetworkSession create() {
        return new NetworkSession(this.monitor, this.config);
    }
}
