/*
 * A TimerTask that, when it runs, clears UploadPolicy.lastSendTime to zero and then cancels the
 * Timer it was built with.
 */
package app.report;

import java.util.Timer;
import java.util.TimerTask;

public class ResetTimerTask extends TimerTask {
    public final Timer timer;

    public ResetTimerTask(UploadPolicy uploadPolicy, Timer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        UploadPolicy.lastSendTime = 0L;
        this.timer.cancel();
    }
}
