/*
 * Worker body for a DownloadStep: waits at the shared start barrier, opens its own connection, and
 * reads 8 KiB chunks whose sizes go to DownloadStep.onDataRead. The loop ends on end of stream,
 * interruption, a stop request, a threshold check or isFinished. The finally block always closes
 * the stream and connection and calls scheduleFinish, so the finish task is armed even after an
 * exception.
 */
package app.download.http;

import android.os.SystemClock;

import app.util2.AppContext;
import device.report2.Trace;
import app.speed.sdk.engine.core.measure.events.TaskQueue;
import net.melnovio.result.TestStep;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runnable worker implementing the body of a download thread. Opens its own
 * connection through {@code ConnectionSource#openConnection()}, reads the
 * download URL until the bytes threshold is hit, then schedules the finish.
 */
public class DownloadThread implements Runnable {
    public final DownloadStep task;

    public DownloadThread(DownloadStep task) {
        this.task = task;
    }

    @Override
    public void run() {
        Trace.Attribute[] params = {new Trace.Attribute("THREAD_NAME", Thread.currentThread().getName())};
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            // Blocks until every worker and the start() thread have arrived.
            this.task.startBarrier.await();
            this.task.sendEvent("THREAD_STARTED", params);
            connection = this.task.connection.openConnection();
            // Only the first worker to get here sets transferStart, which onDataRead uses to
            // compute the response time.
            if (!this.task.timerStarted.getAndSet(true)) {
                this.task.transferStart = SystemClock.elapsedRealtime();
            }
            connection.connect();
            byte[] data = new byte[8192];
            inputStream = new BufferedInputStream(connection.getInputStream());
            int dataRead = inputStream.read(data);

            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                dataRead = inputStream.read(data);
                if (dataRead == -1) {
                    break;
                }
                if (this.task.stopRequested) {
                    break;
                }
                // When checkThreshold reports true, pending work is cancelled, the timer is reset
                // and finishTask is scheduled with no delay; an IllegalStateException from the
                // scheduler still lets the thread leave the loop.
                if (this.task.checkThreshold(TestStep.Direction.DOWNLOAD)) {
                    this.task.cancelPending();
                    this.task.resetTimer();
                    try {
                        this.task.scheduler.schedule(this.task.finishTask, 0);
                    } catch (IllegalStateException ex) {
                    }
                    break;
                }

                DownloadStep.onDataRead(this.task, dataRead);
                // The chunk is counted first, then isFinished is checked; setting the shared flag
                // makes every worker call complete after its loop.
                if (this.task.isFinished(TestStep.Direction.DOWNLOAD)) {
                    long total = this.task.bytesTransferred;
                    this.task.thresholdReached.set(true);
                    this.task.sendEvent("DOWNLOAD_THRESHOLD_REACHED", params);
                    break;
                }
            }
        } catch (Exception ex) {
            ((TaskQueue) this.task.eventListener).recordFailure(ex, DownloadStep.getElapsedTime(this.task));
        } finally {
            AppContext.closeSilently(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
            // Guarded inside scheduleFinish, so across all workers only the first call schedules
            // finishTask.
            DownloadStep.scheduleFinish(this.task);
        }

        this.task.sendEvent("THREAD_FINISHED", params);
        // Any worker that sees the flag set calls complete, even if its own loop ended for another
        // reason after another worker set it.
        if (this.task.thresholdReached.get()) {
            this.task.complete(TestStep.Direction.DOWNLOAD);
        }
    }
}
