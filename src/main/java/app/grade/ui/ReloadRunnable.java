/*
 * Runnable whose every run makes the owning fragment check its speed-test prerequisites again.
 */
package app.grade.ui;

public class ReloadRunnable implements Runnable {

    public final SpeedTestFragment owner;

    public ReloadRunnable(SpeedTestFragment speedTestFragment) {
        owner = speedTestFragment;
    }

    @Override
    public void run() {
        owner.checkTestPrerequisites();
    }
}
