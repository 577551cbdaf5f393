package app.sdk.speedtest;

import android.content.Context;

/**
 * Lifecycle contract for a speed-test task: initialize before start, shutdown when finished.
 */
public interface TaskController
{
    interface Listener
    {
    }


    void initialize(final Context context);

    void shutdown(final Context context);

    void addListener(final Listener listener);

    boolean start();
}
