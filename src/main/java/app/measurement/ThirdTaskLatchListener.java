/*
 * When the video test's DownloadTask finishes, unregisters itself and counts the shared latch
 * down, then, if the download produced a sample with a location, hands its latitude to the task
 * group's result; the latch is released before that update.
 */
package app.measurement;

import app.cell.scan.LocationSample;
import app.cell.scan.TimeFixedLocation;

import java.util.concurrent.CountDownLatch;

public class ThirdTaskLatchListener implements FinishListener {
    public final VideoTest task;
    public final CountDownLatch latch;

    public ThirdTaskLatchListener(VideoTest task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override public void onFinish() {
        task.downloadTask.removeOnFinishListener(this);
        latch.countDown();
        LocationSample result = (LocationSample) task.downloadTask.retrieveResult();
        if (result == null) return;
        TimeFixedLocation location = result.getLocation();
        if (location != null) task.taskGroup.result.updateLocation(location.mLatitude);
    }
}
