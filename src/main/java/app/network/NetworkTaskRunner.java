package app.network;

import app.net.detect.NetworkStateProvider;

/**
 * Keeps the network reader of a running test and the interface it last read.
 */
public class NetworkTaskRunner {
    public PlaybackClock durationClock;
    public NetworkListener listener;
    public NetworkStateProvider networkStatus;
    public String interfaceUsed;

    public void register(NetworkListener listener) {
        this.listener = listener;
        read();
    }

    public void unregister() {
        read();
        listener = null;
    }

    public String getInterface() {
        return interfaceUsed;
    }

    private void read() {
        if (listener != null) {
            interfaceUsed = listener.describe(networkStatus);
        }
    }
}
