/*
 * Counts the video test's shared latch down when its PingTask finishes, first removing itself so
 * later finish notifications no longer reach it.
 */
package app.measurement;

import java.util.concurrent.CountDownLatch;

public class FirstTaskLatchListener implements FinishListener {
    public final VideoTest task;
    public final CountDownLatch latch;

    public FirstTaskLatchListener(VideoTest task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override public void onFinish() {
        task.speedTask.removeOnFinishListener(this);
        latch.countDown();
    }
}
