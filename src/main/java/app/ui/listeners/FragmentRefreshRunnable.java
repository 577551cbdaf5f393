/*
 * Posted work that starts a speed test on the main activity's speed test fragment. It does nothing
 * when that fragment is not set.
 */
package app.ui.listeners;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class FragmentRefreshRunnable implements Runnable {
    public final MainActivity activity;

    public FragmentRefreshRunnable(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void run() {
        if (activity.speedTestFragment != null) {
            activity.speedTestFragment.beginSpeedTest();
        }
    }
}
