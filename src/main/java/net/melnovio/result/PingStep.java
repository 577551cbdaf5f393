package net.melnovio.result;

import android.content.Context;
import android.os.SystemClock;

import app.net.HostCallback;
import app.net.detect.NetworkChangeReporter;
import app.net.detect.NetworkDetector;
import app.net.detect.ServiceStateDetector;
import app.net.detect.ServiceStateReporter;
import app.speed.sdk.engine.core.config.Endpoint;
import app.speed.sdk.engine.core.config.TestConfig;
import app.speed.sdk.engine.core.measure.events.TaskQueue;
import device.report2.Trace;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * HTTP latency step: for each latency server of the config (at most 5) it times pingRounds HEAD
 * requests (failure = -1), pausing ping_wait_time between them, within ping_max_duration, and
 * resolves the server's IP and host name.
 */
public class PingStep extends TestStep {
    public static final int MAX_SERVERS = 5;

    public final int pingRounds;
    public final int hostCount;
    public final TaskQueue eventLog;
    public final NetworkDetector networkDetector;
    public final ServiceStateDetector serviceStateDetector;
    public long startTime;

    public PingStep(int pingRounds, int hostCount, TestConfig config, TaskQueue eventLog, NetworkDetector networkDetector, ServiceStateDetector serviceStateDetector) {
        super(config.pingMaxDuration, 1, config, false);
        this.pingRounds = pingRounds;
        this.hostCount = Math.min(hostCount, MAX_SERVERS);
        this.eventLog = eventLog;
        this.networkDetector = networkDetector;
        this.serviceStateDetector = serviceStateDetector;
    }

    @Override
    public void start(final SpeedMeasurementResult result, final Context context) {
        if (networkDetector != null) {
            networkDetector.listener = new NetworkChangeReporter(eventLog) {
                @Override
                public long getTimestamp() {
                    return SystemClock.elapsedRealtime() - startTime;
                }
            };
        }
        if (serviceStateDetector != null) {
            serviceStateDetector.observer = new ServiceStateReporter(eventLog) {
                @Override
                public long getTimestamp() {
                    return SystemClock.elapsedRealtime() - startTime;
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
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                measure(result);
                complete(null);
            }
        }, "LATENCY-THREAD");
        registerThread(thread);
        thread.start();
    }

    public void measure(SpeedMeasurementResult result) {
        for (int i = 0; i < hostCount && i < config.pingHosts.size(); i++) {
            final Endpoint endpoint = config.pingHosts.get(i);
            final SpeedMeasurementResult.LatencyTestResult latency = new SpeedMeasurementResult.LatencyTestResult(endpoint);
            result.latencyTestResults.add(latency);
            CountDownLatch resolved = new CountDownLatch(1);
            connectHost(endpoint.url, new LatencyHostListener(latency, resolved));
            if (config.waitForDnsResolution) {
                try {
                    resolved.await(config.pingTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            Trace.Attribute[] server = {new Trace.Attribute("SERVER", endpoint.name)};
            sendEvent("LATENCY_SERVER_STARTED", server);
            for (int round = 0; round < pingRounds; round++) {
                if (stopRequested || checkThreshold(null) || Thread.currentThread().isInterrupted()
                        || SystemClock.elapsedRealtime() - startTime > config.pingMaxDuration) {
                    return;
                }
                float value = ping(endpoint.url);
                latency.results.add(value);
                result.httpLatencies.add(value);
                result.hasReadLatestLatency = false;
                if (value > 0) {
                    transferStarted.set(true);
                }
                try {
                    Thread.sleep(config.pingWaitTime);
                } catch (InterruptedException e) {
                    return;
                }
            }
            sendEvent("LATENCY_SERVER_FINISHED", server);
        }
    }

    /** Time in ms from the request to the response code, or -1 on failure. */
    public float ping(String url) {
        HttpURLConnection connection = null;
        long begin = SystemClock.elapsedRealtime();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.pingTimeout);
            connection.setReadTimeout(config.pingTimeout);
            connection.setRequestMethod("HEAD");
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            long end = SystemClock.elapsedRealtime();
            if (code < 200 || code >= 400) {
                sendEvent("LATENCY_HTTP_ERROR", new Trace.Attribute[]{new Trace.Attribute("CODE", code)});
                return -1f;
            }
            return Math.max(1f, end - begin);
        } catch (Exception e) {
            eventLog.recordFailure(e, SystemClock.elapsedRealtime() - startTime);
            return -1f;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    public boolean hasFailed(Direction direction) {
        return !transferStarted.get();
    }

    @Override
    public String stop() {
        if (networkDetector != null) networkDetector.stop();
        if (serviceStateDetector != null) serviceStateDetector.stop();
        sendEvent("STOP", null);
        return eventLog.finish();
    }

    public final void sendEvent(String name, Trace.Attribute[] attributes) {
        eventLog.enqueue(new Trace(name, attributes, SystemClock.elapsedRealtime() - startTime));
    }

    /** Stores the resolved IP address and host name of one latency server. */
    public static class LatencyHostListener implements HostCallback {
        public final SpeedMeasurementResult.LatencyTestResult latency;
        public final CountDownLatch resolved;

        public LatencyHostListener(SpeedMeasurementResult.LatencyTestResult latency, CountDownLatch resolved) {
            this.latency = latency;
            this.resolved = resolved;
        }

        @Override
        public void onResolved(String ipAddress, String cName, String targetHost) {
            latency.ipAddress = ipAddress;
            latency.hostName = cName;
            resolved.countDown();
        }

        @Override
        public void onFailure() {
            resolved.countDown();
        }
    }
}
