/*
 * Runs the upload side of a speed test. Upload worker threads and barrierRunnable wait at the
 * shared startBarrier. Then each worker repeatedly writes a random buffer to its HTTP output
 * stream in uploadLoop, while the monitor thread samples up and idle times from UsageSampler. Both
 * loops add to shared totals under the task's lock, start progressTask once through atomic flags,
 * and publish progress into result. The upload loop ends on interruption, the finished flag, an
 * external stop or a crossed threshold; only a crossed threshold sets thresholdReached, which
 * UploadRunnable then reads.
 */
package app.upload.net;

import android.os.SystemClock;

import app.util2.AppContext;
import app.speedtest.sdk.core.config.SpeedTestConfig;
import app.speedtest.sdk.core.device.UsageSample;
import app.speedtest.sdk.core.device.UsageSampler;
import app.speedtest.sdk.core.test.event.EventParam;
import app.speedtest.sdk.core.test.log.EventLogger;
import app.speedtest.sdk.core.test.task.BaseTestTask;
import app.speedtest.sdk.core.test.task.PayloadRequest;
import app.speedtest.sdk.core.test.task.ProgressTask;
import app.speedtest.sdk.core.test.task.TestRequest;
import app.speedtest.sdk.core.test.task.TestResult;
import app.speedtest.sdk.core.util.RateLimiter;
import app.speedtest.sdk.core.util.TestTimer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadTask extends BaseTestTask {

    /**
     * Receives exceptions from upload workers that are not I/O, interruption or barrier failures.
     */
    public interface UploadErrorListener {
        void onError(Exception e);
    }

    public UploadConfig config;
    public final UploadErrorListener errorListener;

    public EventLogger eventLogger;
    public RateLimiter rateLimiter;
    public TestTimer timer;
    
    /**
     * This is the reference point for elapsedSinceStart and so for the event and error timestamps
     * logged through this task. While it stays 0, those timestamps equal raw elapsedRealtime.
     */
    public long startRealtime = 0;
    /**
     * Set by uploadLoop when the upload threshold is crossed and read by each worker after its
     * loop. It is atomic because the worker threads share it.
     */
    public AtomicBoolean thresholdReached = new AtomicBoolean(false);

    public UploadTask(long threshold, int thresholdType, SpeedTestConfig speedTestConfig, UploadConfig config,
                      EventLogger eventLogger,
                      RateLimiter rateLimiter, TestTimer timer,
                      boolean packetLossException, UploadErrorListener errorListener) {
        super(threshold, thresholdType, speedTestConfig, packetLossException);

        this.config = config;
        this.eventLogger = eventLogger;
        this.rateLimiter = rateLimiter;
        this.timer = timer;
        this.errorListener = errorListener;

        // The progress task is bound to this task and to the UPLOAD type; both the upload and
        // monitor loops schedule it.
        progressTask = new ProgressTask(this, TestType.UPLOAD);
    }

    /**
     * Stamps each event with the task's elapsed time, so events from every thread share one time
     * base.
     */
    public static void logEvent(UploadTask task, String event, EventParam[] params) {
        task.eventLogger.logEvent(event, params, task.elapsedSinceStart());
    }

    /**
     * getAndSet lets only the first caller record uploadStartTime; later calls leave it unchanged.
     */
    public static void markStarted(UploadTask task) {
        if (!task.uploadStarted.getAndSet(true)) {
            task.uploadStartTime = SystemClock.elapsedRealtime();
        }
    }

    // Reads and discards the server response of a chunked upload
    public static void drainResponse(UploadTask task, TestRequest request, HttpURLConnection connection) {
        // Only chunked uploads read the reply; for any other request this method does nothing.
        if (request instanceof ChunkedUploadRequest) {
            BufferedReader reader = null;
            try {
                // A status other than 200 reads the error stream instead of the normal input
                // stream.
                BufferedInputStream stream = connection.getResponseCode() != 200
                        ? new BufferedInputStream(connection.getErrorStream())
                        : new BufferedInputStream(connection.getInputStream());
                connection.getResponseMessage();
                reader = new BufferedReader(new InputStreamReader(stream));
                // Lines are read to the end of the stream only to consume the body. Any failure is
                // logged, not thrown, so the worker goes on to its own cleanup.
                while (reader.readLine() != null) {
                    // discard the response body
                }
                Thread.currentThread().getName();
            } catch (Exception e) {
                task.eventLogger.logError(e, task.elapsedSinceStart());
            } finally {
                AppContext.closeQuietly(reader);
            }
        }
    }

    /**
     * Milliseconds since startRealtime on the monotonic clock that includes deep sleep.
     */
    public final long elapsedSinceStart() {
        return SystemClock.elapsedRealtime() - startRealtime;
    }

    public DataOutputStream openOutputStream(HttpURLConnection conn) throws IOException {
        OutputStream stream = conn.getOutputStream();
        return new DataOutputStream(stream);
    }

    /**
     * Chunked streaming is turned on only for ChunkedUploadRequest, with chunkSize as the chunk
     * length. Other requests keep the connection's default mode.
     */
    public void setChunkedMode(TestRequest req, HttpURLConnection conn, int chunkSize) {
        if (req instanceof ChunkedUploadRequest) {
            conn.setChunkedStreamingMode(chunkSize);
        }
    }

    /**
     * For payload requests, the bytes of the payload string in the platform default charset are
     * sent before the random data. Other requests go straight to the loop.
     */
    public void writePayload(TestRequest req, DataOutputStream out) throws IOException {
        if (req instanceof PayloadRequest) {
            out.write(((PayloadRequest) req).getPayload().getBytes());
        }
    }

    /**
     * Writes a random buffer over and over and returns normally on interruption, finish, external
     * stop or a crossed threshold. Only the threshold path sets thresholdReached. Write failures
     * propagate as IOException to the caller.
     */
    public void uploadLoop(DataOutputStream out, int chunkSize, TestResult stats) throws IOException {
        byte[] post = new byte[chunkSize];
        RANDOM.nextBytes(post);

        String threadName = Thread.currentThread().getName();

        // Upload següent
        String uploadLogStr;
        do {
            // Interruption and the finished flag are checked before every write, so a worker stops
            // before its next buffer once either occurs.
            if (Thread.currentThread().isInterrupted()) return;
            
            if (finished) return;

            out.write(post);
            uploadLogStr = "[UPLOAD] Uploaded " + post + " / " + chunkSize + " bytes to ["
                    + threadName + "]'s output stream";

            // Track raw upload progress
            synchronized (this) {
                // uploadTotal is shared by all upload workers and the monitor also locks this
                // task, so the addition is made under the lock.
                uploadTotal += post.length;
            }

            Long uptime = SystemClock.elapsedRealtime();
            boolean progressStarted = false;
            // Only the first write across all workers wins this flag. It records the delay from
            // uploadStartTime to that write and, outside bulk mode, notifies the listener and
            // schedules the first progress run after progressInterval.
            if (!uploadProgressStarted.getAndSet(true) && !finished) {
                result.uploadStartDelay = uptime - uploadStartTime;
                uploadProgressStart = uptime;

                if (!isBulkMode()) {
                    if (listener != null) {
                        listener.onProgressStart(result);
                    }

                    scheduler.schedule(progressTask, progressInterval);
                }
                progressStarted = true;
            }

            // Call progress based on timer
            if (!progressStarted && uptime - lastProgressTime > 30 && !finished) {
                lastProgressTime = SystemClock.elapsedRealtime();
                result.setUploadElapsed(uptime - uploadProgressStart);
                result.setUploadTotal(uploadTotal);

                if (result.uploadElapsed >= 1) {
                    if (!isBulkMode()) {
                        publishProgress();
                    }
                }
            }


            //      AUTO-ADJUST TO LINK SPEED
            if (!isBulkMode()) {
                // The speed estimate comes from OS traffic counters or upload counters, depending
                // on stats.speedSource. It needs more than 50 ms elapsed and more than 3 samples.
                // With 10 or more samples the sampled speed is used; with 4 to 9 it is
                // total*8/elapsed. Otherwise it stays -1 and the buffer size is kept.
                int currentChunkSize = chunkSize;
                int updateChunkSize = 0;
                long currentLinkSpeed = -1L;
                if (stats.speedSource == TestResult.SpeedSource.OS_TRAFFIC) {
                    if (stats.monitorElapsed > 50) {
                        if (stats.monitorSamples.size() >= 10) {
                            currentLinkSpeed = stats.monitorSpeed();
                        } else if (stats.monitorSamples.size() > 3) {
                            // Si hay muy pocas medidas, el error no es despreciable
                            currentLinkSpeed = stats.monitorTotal * 8 / stats.monitorElapsed;
                        }
                    }
                } else {
                    if (stats.uploadElapsed > 50) {
                        if (stats.uploadSamples.size() >= 10) {
                            currentLinkSpeed = stats.uploadSpeed();
                        } else if (stats.uploadSamples.size() > 3) {
                            // Si hay muy pocas medidas, el error no es despreciable
                            currentLinkSpeed = stats.uploadTotal * 8 / stats.uploadElapsed;
                        }
                    }
                }

                // Example: uploadTotal 600000 over uploadElapsed 4000 with 5 samples gives
                // 600000*8/4000 = 1200, which is above 1000, so a chunk under 524288 becomes
                // 524288. Above 10000 the chunk becomes 1048576 outright. Each lower rung applies
                // only if the chunk is below its target, so those rungs only enlarge it.
                if (currentLinkSpeed > 10000) {             // 1 MBytes
                    updateChunkSize = 1048576;
                } else if (currentLinkSpeed > 1000 && currentChunkSize < 524288) {    // 512 KBytes
                    updateChunkSize = 524288;
                } else if (currentLinkSpeed > 500 && currentChunkSize < 262144) {      // 256 KBytes
                    updateChunkSize = 262144;
                } else if (currentLinkSpeed > 250 && currentChunkSize < 131072) {      // 128 KBytes
                    updateChunkSize = 131072;
                } else if (currentLinkSpeed > 125 && currentChunkSize < 65536) {       //  64 KBytes
                    updateChunkSize = 65536;
                } else if (currentLinkSpeed > 50 && currentChunkSize < 32768) {        //  32 KBytes
                    updateChunkSize = 32768;
                } else if (currentLinkSpeed > 10 && currentChunkSize < 16384) {        //  16 KBytes
                    updateChunkSize = 16384;
                } else if (currentLinkSpeed > 1 && currentChunkSize < 8192) {          //   8 KBytes
                    updateChunkSize = 8192;
                } else {
                    updateChunkSize = currentChunkSize;
                }

                // A changed size allocates and refills a new random buffer, which the next write
                // uses.
                if (chunkSize != updateChunkSize) {
                    chunkSize = updateChunkSize;
                    post = new byte[chunkSize];

                    RANDOM.nextBytes(post);
                }
            }

            // BREAK con las condiciones THRESHOLD
            boolean breakTasksExternal = isStopRequested(TestType.UPLOAD);
            // Upload Threshold
            boolean breakTaskExceptionThreshold = !breakTasksExternal && isThresholdExceeded(TestType.UPLOAD);
            // The threshold is not checked when a stop is requested. A stop halts the timers,
            // finishes the task and runs progressTask at once to report the final state. An
            // IllegalStateException from the scheduler is ignored so the worker can still return.
            if (breakTasksExternal) {
                stopTimers();
                finish();

                try {
                    scheduler.schedule(progressTask, 0);
                } catch (IllegalStateException e) {
                }

                return;
            } else if (breakTaskExceptionThreshold) {
                thresholdReached.set(true);
                break;
            }
        } while (true);
    }
    
    @Override
    public String stopAndCollectLog() {
        // The rate limiter and timer are optional and stopped only when present. STOP is logged
        // before the log text is read, so it appears in the returned log.
        if (rateLimiter != null) {
            rateLimiter.stop();
        }
        if (timer != null) {
            timer.cancel();
        }

        eventLogger.logEvent("STOP", null, elapsedSinceStart());
        return eventLogger.getLog();
    }

	// ------ MONITOR RUNNABLE ------
    public Runnable barrierRunnable = new Runnable() {
        @Override
        public void run() {
            // The monitor waits at the same barrier as the upload workers so that sampling starts
            // with them. On interruption or a broken barrier it logs the error, restores the
            // interrupt flag and skips the loop.
            try {
                startBarrier.await();
                // Monitor lanzado en hilo independiente
                monitorLoop();
            } catch (InterruptedException e) {
                eventLogger.logError(e, elapsedSinceStart());
                Thread.currentThread().interrupt();
            } catch (BrokenBarrierException e) {
                eventLogger.logError(e, elapsedSinceStart());
                Thread.currentThread().interrupt();
            }
        }
    };
    
    /**
     * Samples usage whenever more than 30 ms have passed, until the thread is interrupted or the
     * task finishes. Between samples the loop keeps polling the clock. Because nowEllapsedMonitor
     * starts at 0, the first pass samples at once.
     */
    public void monitorLoop() {
        if (usageSampler == null) {
            usageSampler = new UsageSampler();
        }
        // This first sample serves only as the baseline for the first difference.
        UsageSample prevCpuSample = usageSampler.sample();

        long nowEllapsedMonitor = 0;

        // Muestreo hasta thread finish (done) o uploadTaskFinished
        while (!Thread.currentThread().isInterrupted() && !finished) {
            long nextEllapsedMonitor = SystemClock.elapsedRealtime();
            if (nextEllapsedMonitor > nowEllapsedMonitor + 30) {
                nowEllapsedMonitor = nextEllapsedMonitor;

                if (usageSampler == null) usageSampler = new UsageSampler();
                UsageSample newCpuSample = usageSampler.sample();
                long cpuDiffUPTime = newCpuSample.upTime - prevCpuSample.upTime;
                long cpuDiffIdleTime = newCpuSample.idleTime - prevCpuSample.idleTime;

                // Each sample adds the idle-time difference from the previous sample to
                // monitorTotal, under the same lock that guards uploadTotal.
                synchronized (this) {
                    monitorTotal += cpuDiffIdleTime;
                }

                // Call progress based on timer
                boolean progressStarted = false;
                // Only the first sample starts monitor progress: it fixes monitorProgressStart and
                // schedules progressTask. Unlike the upload loop, this does not depend on bulk
                // mode.
                if (!monitorProgressStarted.getAndSet(true) && !finished) {
                    monitorProgressStart = nowEllapsedMonitor;

                    if (listener != null) {
                        listener.onProgressStart(result);
                    }

                    // Primer periodic broadcast en bloque seguido
                    scheduler.schedule(progressTask, progressInterval);
                    progressStarted = true;
                }

                // Later samples store the elapsed time since monitoring began and the running
                // total in result, and publish progress once at least 1 ms has elapsed.
                if (!progressStarted) {
                    lastProgressTime = SystemClock.elapsedRealtime();
                    result.setMonitorElapsed(nowEllapsedMonitor - monitorProgressStart);
                    result.setMonitorTotal(monitorTotal);

                    if (result.monitorElapsed >= 1) {
                        publishProgress();
                    }
                }

                // Moving the baseline forward makes each difference cover exactly one sampling
                // interval.
                prevCpuSample = newCpuSample;
            }
        }
    }
    // ------ MONITOR RUNNABLE ------
}
