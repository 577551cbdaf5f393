/*
 * Runs one upload worker. It waits at the task's start barrier, opens the request's connection,
 * then writes the optional payload and random data through UploadTask until the upload loop
 * returns. If the shared threshold flag is set, it skips the server's reply and hands ending the
 * test to a timer thread. Otherwise a chunked request's reply is read and discarded. Exceptions
 * are logged with the task's elapsed time, and the connection and stream are released before
 * THREAD_FINISHED is logged.
 */
package app.upload.net;

import app.util2.AppContext;
import app.speedtest.sdk.core.test.event.EventParam;
import app.speedtest.sdk.core.test.task.BaseTestTask;
import app.speedtest.sdk.core.test.task.TestRequest;
import app.speedtest.sdk.core.test.task.TestResult;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BrokenBarrierException;

public class UploadRunnable implements Runnable {
    public final UploadTask uploader;
    public final TestRequest request;
    public final TestResult stats;

    public UploadRunnable(UploadTask uploader, TestRequest request, TestResult stats) {
        this.uploader = uploader;
        this.request = request;
        this.stats = stats;
    }

    @Override
    public void run() {
        String threadName = Thread.currentThread().getName();
        EventParam[] logParams = new EventParam[]{new EventParam("THREAD_NAME", threadName)};

        HttpURLConnection conn = null;
        DataOutputStream out = null;
        try {
            // Esperar (await) a que todos los threads queden preparados (barrier)
            uploader.startBarrier.await();

            UploadTask.logEvent(uploader, "THREAD_STARTED", logParams);
            conn = request.openConnection();

            // Bulk mode uses 1 MB chunks. Otherwise it starts at 1 KB, and the upload loop may
            // enlarge its buffer as speed is measured. The same value sets the chunked streaming
            // length, but only for chunked requests.
            int maxLinkSpeed = uploader.isBulkMode() ? 1048576 : 1024;
            uploader.setChunkedMode(request, conn, maxLinkSpeed);

            // Only the first worker to reach this point sets the upload start time, so the start
            // delay is measured from the earliest opened connection.
            UploadTask.markStarted(uploader);

            out = uploader.openOutputStream(conn);
            uploader.writePayload(request, out);
            uploader.uploadLoop(out, maxLinkSpeed, stats);

            // Si es MAX_THRESHOLD reached no hacer caso a la respuesta del servidor
            if (uploader.thresholdReached.get()) {
                UploadTask.logEvent(uploader, "UPLOAD_THRESHOLD_REACHED", logParams);
            } else {
                UploadTask.drainResponse(uploader, request, conn);
            }
        } catch (InterruptedException | InterruptedIOException e) {
            uploader.eventLogger.logError(e, uploader.elapsedSinceStart());
        } catch (BrokenBarrierException e) {
            uploader.eventLogger.logError(e, uploader.elapsedSinceStart());
        } catch (IOException e) {
            uploader.eventLogger.logError(e, uploader.elapsedSinceStart());
        } catch (Exception e) {
            // Only exceptions other than interruption, barrier and I/O failures reach the error
            // listener; those three kinds are only logged.
            if (uploader.errorListener != null) {
                uploader.errorListener.onError(e);
            }
            uploader.eventLogger.logError(e, uploader.elapsedSinceStart());
        } finally {
            // Cleanup runs on every path, including failures before the connection or stream
            // exist, when both are still null.
            if (conn != null) conn.disconnect();
            AppContext.closeQuietly(out);
        }

        UploadTask.logEvent(uploader, "THREAD_FINISHED", logParams);

        // Fin de la prueba al llegar al UPLOAD_THRESHOLD_REACHED
        if (uploader.thresholdReached.get()) {
            // A new Timer with zero delay runs end on its own thread, so this worker returns
            // without waiting for the test to finish.
            Timer uploadStopTimer = new Timer();
            uploadStopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    uploader.end(BaseTestTask.TestType.UPLOAD);
                }
            }, 0);
        }
    }
}
