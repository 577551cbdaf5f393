package app.network;

import android.net.NetworkInfo;

import app.net.detect.NetworkStateProvider;

/**
 * Watches the active network during a test and notes when it changes.
 */
public class ConnectionTracker {
    public final NetworkStateProvider networkStatus;
    public final PlaybackClock clock;
    public volatile boolean networkChanged;
    public volatile long changedAt = -1L;
    public Thread thread;

    public ConnectionTracker(NetworkStateProvider networkStatus, PlaybackClock clock) {
        this.networkStatus = networkStatus;
        this.clock = clock;
    }

    public void start() {
        final int initial = current();
        networkChanged = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if (!networkChanged && current() != initial) {
                        networkChanged = true;
                        changedAt = clock.now();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "VideoTest-Network");
        thread.start();
    }

    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public boolean isNetworkChanged() {
        return networkChanged;
    }

    private int current() {
        NetworkInfo info = networkStatus.getActiveNetworkInfo();
        return info == null ? -1 : info.getType() * 100 + info.getSubtype();
    }
}
