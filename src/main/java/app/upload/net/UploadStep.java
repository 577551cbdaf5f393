package app.upload.net;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

import app.net.HostCallback;
import app.net.detect.NetworkChangeReporter;
import app.net.detect.NetworkDetector;
import app.net.detect.ServiceStateDetector;
import app.net.detect.ServiceStateReporter;
import app.speed.sdk.engine.core.config.Endpoint;
import app.speed.sdk.engine.core.config.TestConfig;
import app.speed.sdk.engine.core.measure.events.TaskQueue;
import app.speed.sdk.engine.core.measure.step.FinishTask;
import device.report2.Trace;
import net.melnovio.result.HostResolver;
import net.melnovio.result.SpeedMeasurementResult;
import net.melnovio.result.TestStep;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Random;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Upload step of the speed test, the twin of the download step: threads POST random bytes in
 * chunked mode to the selected upload server for the test duration. Progress is sampled every
 * 30 ms from the bytes written (buffer) and, where the OS counts this app's traffic, from the
 * transmitted bytes (OS traffic).
 */
public class UploadStep extends TestStep {
    public static final Random RANDOM = new Random();

    public final UploadRequest request;
    public final TaskQueue eventLog;
    public final NetworkDetector networkDetector;
    public final ServiceStateDetector serviceStateDetector;
    public final AtomicBoolean thresholdReached = new AtomicBoolean(false);
    public volatile boolean uploadFailed;
    public long startTime;
    public long txStart;

    public UploadStep(long duration, int threadCount, TestConfig config, UploadRequest request, TaskQueue eventLog,
                      NetworkDetector networkDetector, ServiceStateDetector serviceStateDetector, boolean background) {
        super(duration, threadCount, config, background);
        this.request = request;
        this.eventLog = eventLog;
        this.networkDetector = networkDetector;
        this.serviceStateDetector = serviceStateDetector;
        this.finishTask = new FinishTask(this, Direction.UPLOAD);
    }

    public long elapsed() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    @Override
    public void start(SpeedMeasurementResult result, Context context) {
        if (networkDetector != null) {
            networkDetector.listener = new NetworkChangeReporter(eventLog) {
                @Override
                public long getTimestamp() {
                    return elapsed();
                }
            };
        }
        if (serviceStateDetector != null) {
            serviceStateDetector.observer = new ServiceStateReporter(eventLog) {
                @Override
                public long getTimestamp() {
                    return elapsed();
                }
            };
        }
        startTime = SystemClock.elapsedRealtime();
        eventLog.begin();
        sendEvent("START", null);
        if (networkDetector != null) {
            networkDetector.stop();
            networkDetector.start();
        }
        if (serviceStateDetector != null) {
            serviceStateDetector.stop();
            serviceStateDetector.start(context);
        }
        prepare(Direction.UPLOAD, result);
        request.timeout = config.uploadTimeout;
        HostResolver resolver = new HostResolver(request.context, request.telephony, request.permissions, config,
                result.latencyTestResults, Direction.UPLOAD);
        if (resolver.selectionMode == app.speed.sdk.engine.core.config.ConnectionType.MAX_LATENCY_THRESHOLD) {
            resolver.serverName = resolver.selectByLatency(resolver.servers);
        }
        if (resolver.selectionMode == app.speed.sdk.engine.core.config.ConnectionType.UNKNOWN
                || resolver.serverName.equals(HostResolver.INVALID)) {
            resolver.serverName = resolver.selectFallback(resolver.servers);
        }
        request.endpoint = new Endpoint(resolver.serverName, resolver.buildUrl(resolver.serverName, Direction.UPLOAD));
        result.uploadCdnName = request.getHost();

        txStart = TrafficStats.getUidTxBytes(Process.myUid());
        boolean osTraffic = txStart != TrafficStats.UNSUPPORTED;
        result.uploadMonitorType = osTraffic ? SpeedMeasurementResult.MonitorType.OS_TRAFFIC
                : SpeedMeasurementResult.MonitorType.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;
        startBarrier = new CyclicBarrier(threadCount + 1 + (osTraffic ? 1 : 0));
        for (int i = 0; i < threadCount; i++) {
            Thread thread = new Thread(new UploadWorker(), "UPLOAD-THREAD-" + i);
            registerThread(thread);
            thread.start();
        }
        if (osTraffic) {
            Thread monitor = new Thread(new TrafficMonitor(), "UPLOAD-DATATRAFFIC-THREAD");
            registerThread(monitor);
            monitor.start();
        }
        try {
            startBarrier.await();
        } catch (Exception e) {
        }
        connectHost(request.getUrl(), new HostCallback() {
            @Override
            public void onResolved(String ipAddress, String cName, String targetHost) {
                UploadStep.this.result.uploadIp = ipAddress;
                UploadStep.this.result.uploadHost = cName;
                sendEvent("IP_HOST_DETECTED", null);
            }

            @Override
            public void onFailure() {
                sendEvent("IP_HOST_ERROR", null);
            }
        });
    }

    /** Counts written bytes; the first write only starts the clock and the finish timer. */
    public void onDataWritten(int count) {
        if (activeThreads.isEmpty() || stopRequested) return;
        long now = SystemClock.elapsedRealtime();
        if (!transferStarted.getAndSet(true)) {
            result.uploadTimeResponse = now - transferStart;
            intervalStart = now;
            onTransferStarted();
            sendEvent("DATA_TRANSFER_STARTED", null);
            scheduleFinish();
            return;
        }
        synchronized (this) {
            bytesTransferred += count;
            if (now <= lastReport + 30) return;
            lastReport = now;
        }
        result.addUploadBufferElapsed(now - intervalStart);
        result.addUploadBufferFileSize(bytesTransferred);
        onProgressReport();
    }

    public void scheduleFinish() {
        if (!finishScheduled.getAndSet(true)) {
            try {
                scheduler.schedule(finishTask, scheduleDelay);
            } catch (IllegalStateException e) {
            }
        }
    }

    /** Next chunk size for the measured speed (kbit/s): grows with the link, never shrinks below 1 MiB tier. */
    public static int chunkSizeFor(long speed, int current) {
        if (speed > 10000) return 1048576;
        int[] limits = {1000, 500, 250, 125, 50, 10, 1};
        int[] sizes = {524288, 262144, 131072, 65536, 32768, 16384, 8192};
        for (int i = 0; i < limits.length; i++) {
            if (speed > limits[i]) return current < sizes[i] ? sizes[i] : current;
        }
        return current;
    }

    @Override
    public boolean hasFailed(Direction direction) {
        return !transferStarted.get() || uploadFailed;
    }

    @Override
    public String stop() {
        if (networkDetector != null) networkDetector.stop();
        if (serviceStateDetector != null) serviceStateDetector.stop();
        sendEvent("STOP", null);
        return eventLog.finish();
    }

    public final void sendEvent(String name, Trace.Attribute[] attributes) {
        eventLog.enqueue(new Trace(name, attributes, elapsed()));
    }

    /** One upload thread. */
    public class UploadWorker implements Runnable {
        @Override
        public void run() {
            Trace.Attribute[] params = {new Trace.Attribute("THREAD_NAME", Thread.currentThread().getName())};
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                startBarrier.await();
                sendEvent("THREAD_STARTED", params);
                connection = request.openConnection();
                if (connection == null) throw new IOException("no upload connection for " + request.getUrl());
                int chunkSize = background ? 1048576 : 1024;
                connection.setChunkedStreamingMode(chunkSize);
                if (!timerStarted.getAndSet(true)) {
                    transferStart = SystemClock.elapsedRealtime();
                }
                out = connection.getOutputStream();
                byte[] buffer = new byte[chunkSize];
                RANDOM.nextBytes(buffer);
                while (!Thread.currentThread().isInterrupted() && !stopRequested) {
                    out.write(buffer);
                    onDataWritten(buffer.length);
                    if (checkThreshold(Direction.UPLOAD)) {
                        cancelPending();
                        break;
                    }
                    if (isFinished(Direction.UPLOAD)) {
                        thresholdReached.set(true);
                        sendEvent("UPLOAD_THRESHOLD_REACHED", params);
                        break;
                    }
                    int next = chunkSizeFor(result.getPreferredSpeed(), buffer.length);
                    if (next != buffer.length) {
                        buffer = new byte[next];
                        RANDOM.nextBytes(buffer);
                    }
                }
                if (!thresholdReached.get()) {
                    out.close();
                    out = null;
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        while (in.read(buffer) != -1) {
                            // the server's answer is not used
                        }
                        in.close();
                    }
                    if (code >= 400) {
                        uploadFailed = true;
                        sendEvent("UPLOAD_HTTP_ERROR", new Trace.Attribute[]{new Trace.Attribute("CODE", code)});
                    }
                }
            } catch (Exception e) {
                if (!stopRequested) uploadFailed = true;
                eventLog.recordFailure(e, elapsed());
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                }
                if (connection != null) connection.disconnect();
                scheduleFinish();
            }
            sendEvent("THREAD_FINISHED", params);
            if (thresholdReached.get()) {
                complete(Direction.UPLOAD);
            }
        }
    }

    /** Samples the bytes this app has transmitted (OS traffic) every 30 ms. */
    public class TrafficMonitor implements Runnable {
        @Override
        public void run() {
            try {
                startBarrier.await();
            } catch (Exception e) {
                return;
            }
            long last = 0;
            while (!Thread.currentThread().isInterrupted() && !stopRequested) {
                long now = SystemClock.elapsedRealtime();
                if (transferStarted.get() && now > last + 30) {
                    last = now;
                    long sent = TrafficStats.getUidTxBytes(Process.myUid()) - txStart;
                    result.addUploadTransferElapsed(now - intervalStart);
                    result.addUploadTransferFileSize(sent);
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
