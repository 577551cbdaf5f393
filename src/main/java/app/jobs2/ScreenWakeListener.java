package app.jobs2;

/**
 * Wakes every thread waiting on the task's lock on any screen-state callback, ignoring the flag;
 * the waiting loop checks the screen itself.
 */
public class ScreenWakeListener implements ScreenStateListener {
    public final ScreenWaitTask task;

    public ScreenWakeListener(ScreenWaitTask task) {
        this.task = task;
    }

    @Override
    public void onScreenStateChanged(boolean isOn) {
        synchronized (this.task.lock) {
            this.task.lock.notifyAll();
        }

    }
}
