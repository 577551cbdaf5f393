/*
 * Contract for a speed test controller. It is initialized and shut down with a context, accepts
 * listeners, and start returns a boolean. Listeners receive start, progress and each new value
 * with its test state.
 */
package app.sdk.speedtest;

import android.content.Context;

import app.speedtest.ipc.SpeedTestResult;
import d.c.a.n.speedtest.TestState;

public interface TaskController
{
    interface Listener
    {
        /** The test could not start or stopped with an error. */
        void onStart();

        void onProgress(int progress);

        void onNewValue2(TestState status, SpeedTestResult result);
    }


    void initialize(final Context context);

    void shutdown(final Context context);

    void addListener(final Listener listener);

    boolean start();
}
