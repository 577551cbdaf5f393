package app.measurement;

import java.util.concurrent.CountDownLatch;

/**
 * Counts down the latch once the UDP test has finished.
 */
public class SecondTaskLatchListener implements FinishListener {

    public final VideoTest task;
    public final CountDownLatch latch;

    public SecondTaskLatchListener(VideoTest task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void onFinish() {
        // Removes itself first so the latch is counted down only once per run.
        task.pingTask.removeOnFinishListener(this);
        latch.countDown();
    }
}
