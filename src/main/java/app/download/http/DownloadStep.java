/*
 * Runs the download phase of a speed measurement. start() installs timestamp trackers in the
 * network detectors, records startTime, picks a server and builds an HTTP or HTTPS connection
 * source, then launches worker threads held at a barrier and looks up the host IP. Workers call
 * onDataRead to add up bytes and report progress at most every 30 ms, and scheduleFinish arms
 * finishTask once per run. Trace events carry milliseconds since startTime, so start() sets it
 * before its first sendEvent; stop() halts the detectors and returns what the queue's finish
 * yields.
 */
package app.download.http;

import android.content.Context;
import android.os.SystemClock;

import app.speed.sdk.engine.core.config.ConnectionType;
import app.speed.sdk.engine.core.config.Endpoint;
import app.speed.sdk.engine.core.config.TestConfig;
import app.permission.PermissionHelper;
import device.report2.Trace;
import app.speed.sdk.engine.core.measure.events.ResponseHolder;
import app.speed.sdk.engine.core.measure.events.TaskQueue;
import net.melnovio.result.ConnectionSource;
import app.speed.sdk.engine.core.measure.step.FinishTask;
import net.melnovio.result.HostResolver;
import net.melnovio.result.SpeedMeasurementResult;
import net.melnovio.result.TestStep;
import app.cache.store.TaskContext;
import app.net.detect.NetworkDetector;
import app.net.detect.ServiceStateDetector;
import app.net.NetworkUtil;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Download measurement step: starts the worker threads that read from the
 * selected server and reports the transfer progress.
 */
public class DownloadStep extends TestStep {
    public final Context context;
    public final TaskContext sdkSettings;
    public final PermissionHelper clock;
    public ConnectionSource connection;
    public ResponseHolder eventListener;
    public ServiceStateDetector progressListener;
    public NetworkDetector listener;
    /**
     * Zero until start() sets it from SystemClock.elapsedRealtime, which is monotonic, so elapsed
     * values never go backwards during a run.
     */
    public long startTime = 0;
    /**
     * Set by a worker when isFinished reports the download done; every worker reads it after its
     * loop to decide whether to call complete.
     */
    public AtomicBoolean thresholdReached = new AtomicBoolean(false);

    public DownloadStep(Context context, TaskContext settings, PermissionHelper clock, long bytesThreshold, int threadCount, TestConfig config, ResponseHolder eventListener, NetworkDetector listener, ServiceStateDetector progressListener, boolean vpn) {
        super(bytesThreshold, threadCount, config, vpn);
        this.context = context;
        this.sdkSettings = settings;
        this.clock = clock;
        this.eventListener = eventListener;
        this.listener = listener;
        this.progressListener = progressListener;
        // Built for the DOWNLOAD direction; scheduleFinish, onDataRead and the worker threshold
        // path schedule this same task.
        this.finishTask = new FinishTask(this, Direction.DOWNLOAD);
    }

    @Override
    public void start(SpeedMeasurementResult result, Context ctx) {
        SpeedMeasurementResult speedMeasurementResult = result;
        // Trackers are installed before the detectors are restarted below, so anything they report
        // is stamped against this step's startTime.
        if (this.listener != null) {
            this.listener.listener = new ConnectTimeTracker(this, this.eventListener);
        }
        if (this.progressListener != null) {
            this.progressListener.observer = new ReadTimeTracker(this, this.eventListener);
        }
        // startTime is set before the START event, so that event's elapsed value is close to zero.
        this.startTime = SystemClock.elapsedRealtime();
        ((TaskQueue) this.eventListener).begin();
        sendEvent("START", null);
        // Stopped and then started, so the detector begins this run afresh whether or not it was
        // already running.
        if (this.listener != null) {
            this.listener.stop();
            this.listener.start();
        }
        if (this.progressListener != null) {
            this.progressListener.stop();
            this.progressListener.start(ctx);
        }
        prepare(Direction.DOWNLOAD, speedMeasurementResult);
        // One party per worker plus this thread; with 4 workers the barrier needs 5 arrivals, so
        // no worker opens a connection until every thread is started and start() reaches await.
        this.startBarrier = new CyclicBarrier(this.threadCount + 1);
        HostResolver resolver = new HostResolver(this.context, this.sdkSettings, this.clock, this.config, speedMeasurementResult.latencyTestResults);
        // Pick the server by latency when configured, falling back when the mode is unknown or no valid server was found
        if (resolver.selectionMode == ConnectionType.MAX_LATENCY_THRESHOLD) {
            resolver.serverName = resolver.selectByLatency(resolver.servers);
        }
        if (resolver.selectionMode == ConnectionType.UNKNOWN || resolver.serverName.equals("invalid-server-name")) {
            resolver.serverName = resolver.selectFallback(resolver.servers);
        }
        String url = resolver.buildUrl(resolver.serverName, Direction.DOWNLOAD);
        Endpoint endpoint = new Endpoint(resolver.serverName, url);
        HttpConnector connector;
        // The URL scheme decides the connector; HttpsConnector adds a TLS socket factory to each
        // connection it opens.
        if (NetworkUtil.isHttps(endpoint.url)) {
            connector = new HttpsConnector(endpoint);
        } else {
            connector = new HttpConnector(endpoint);
        }
        this.connection = connector;
        // getHost returns the endpoint name, which is the selected server name.
        speedMeasurementResult.downloadCdnName = this.connection.getHost();
        this.connection.getUrl();

        for (int i = 0; i < this.threadCount; i++) {
            DownloadThread downloadThread = new DownloadThread(this);
            Thread thread = new Thread(downloadThread);
            thread.setName("DOWNLOAD-THREAD-" + i);
            registerThread(thread);
            thread.start();
        }

        try {
            // This thread's arrival releases the workers; if the wait is interrupted or the
            // barrier breaks, start() still goes on to the host lookup.
            this.startBarrier.await();
        } catch (InterruptedException | BrokenBarrierException e) {
        }

        // Runs after the workers are released; IpHostListener writes the resolved IP and client
        // host into the result or emits an error event.
        connectHost(this.connection.getUrl(), new IpHostListener(this));
    }

    /**
     * Milliseconds since start(); for example, started at 10,000 and read at 12,500 gives 2,500.
     * Before start() runs, startTime is 0 and the raw uptime is returned.
     */
    public static long getElapsedTime(DownloadStep task) {
        return SystemClock.elapsedRealtime() - task.startTime;
    }

    public static void scheduleFinish(DownloadStep task) {
        // getAndSet lets only the first caller schedule finishTask; every later call, from any
        // thread, does nothing.
        if (!task.finishScheduled.getAndSet(true)) {
            task.scheduler.schedule(task.finishTask, task.scheduleDelay);
        }
    }

    @Override
    public String stop() {
        if (this.listener != null) {
            this.listener.stop();
        }
        if (this.progressListener != null) {
            this.progressListener.stop();
        }
        // STOP is enqueued before finish() is called on the queue.
        sendEvent("STOP", null);
        return ((TaskQueue) this.eventListener).finish();
    }

    public static void onDataRead(DownloadStep task, int bytesCount) {
        boolean running;
        synchronized (task) {
            // Counts as running while any registered thread is still active; read under the task's
            // lock, which also guards bytesTransferred and lastReport.
            running = !task.activeThreads.isEmpty();
        }
        if (running && !task.stopRequested) {
            long currentTime = SystemClock.elapsedRealtime();
            // The first chunk of the run only marks the start: response time is now minus
            // transferStart, so transferStart 1,000 and first data at 1,180 give 180. The chunk's
            // bytes are not counted, and intervalStart begins the timing of the transfer.
            if (!task.transferStarted.getAndSet(true)) {
                long elapsed = currentTime - task.transferStart;
                task.result.downloadTimeResponse = elapsed;
                task.intervalStart = currentTime;
                task.onTransferStarted();
                task.sendEvent("DATA_TRANSFER_STARTED", null);
                // Same once-only guard as scheduleFinish.
                if (!task.finishScheduled.getAndSet(true)) {
                    task.scheduler.schedule(task.finishTask, task.scheduleDelay);
                }
                return;
            }
            long size = (long) bytesCount;
            synchronized (task) {
                task.bytesTransferred += size;
            }
            if (!task.stopRequested) {
                long lastReportTime;
                synchronized (task) {
                    lastReportTime = task.lastReport;
                }
                // Progress is reported only when more than 30 ms have passed since the last
                // report; with lastReport 5,000, a chunk at 5,030 is not reported and one at 5,031
                // is.
                long reportInterval = 30;
                if (currentTime > lastReportTime + reportInterval) {
                    synchronized (task) {
                        task.lastReport = currentTime;
                    }
                    // Each report pairs the time since the first data with the cumulative byte
                    // count.
                    task.result.addDownloadElapsed(currentTime - task.intervalStart);
                    task.result.addDownloadFileSize(task.bytesTransferred);
                    task.onProgressReport();
                }
            }
        }
    }

    /**
     * Wraps the event and its attributes in a Trace stamped with milliseconds since startTime and
     * queues it.
     */
    public final void sendEvent(String event, Trace.Attribute[] args) {
        ResponseHolder responseHolder = this.eventListener;
        long elapsed = SystemClock.elapsedRealtime() - this.startTime;
        ((TaskQueue) responseHolder).enqueue(new Trace(event, args, elapsed));
    }
}
