package net.melnovio.result;

import android.content.Context;

import app.net.HostCallback;
import app.speed.sdk.engine.core.config.TestConfig;
import app.speed.sdk.engine.core.measure.step.FinishTask;

import java.net.InetAddress;
import java.net.URL;
import java.util.Collection;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One step of the speed test (latency, download or upload). Worker threads start together on the
 * start barrier; the step ends once (complete) when its duration is over, a threshold is reached
 * or the workers give up, and then hands the result back to its owner.
 */
public abstract class TestStep {

    public enum Direction {DOWNLOAD, UPLOAD}

    /** The test that runs the steps one after the other. */
    public interface StepOwner {
        void advance(SpeedMeasurementResult result);

        /** Marks the running state as failed. */
        void onStepFailed();

        /** True when the run was cancelled from outside. */
        boolean isCancelled();
    }

    public StepOwner owner;
    public FinishTask finishTask;
    public CyclicBarrier startBarrier;
    public final int threadCount;
    public final TestConfig config;
    public final boolean background;
    public final long duration;
    public SpeedMeasurementResult result;
    public final AtomicBoolean finishScheduled = new AtomicBoolean(false);
    public final AtomicBoolean transferStarted = new AtomicBoolean(false);
    public final AtomicBoolean timerStarted = new AtomicBoolean(false);
    public final AtomicBoolean completed = new AtomicBoolean(false);
    public Timer scheduler = new Timer("TEST-STEP-TIMER", true);
    public long scheduleDelay;
    public long transferStart;
    public long intervalStart;
    public long bytesTransferred;
    public long lastReport;
    public final Collection<Thread> activeThreads = new ConcurrentLinkedQueue<>();
    public volatile boolean stopRequested;

    public TestStep(long duration, int threadCount, TestConfig config, boolean background) {
        this.duration = duration;
        this.threadCount = threadCount;
        this.config = config;
        this.background = background;
    }

    public final void execute(SpeedMeasurementResult result, Context context) {
        this.result = result;
        start(result, context);
    }

    public abstract void start(SpeedMeasurementResult result, Context context);

    /** Stops the step's trackers and returns its event log. */
    public abstract String stop();

    public void prepare(Direction direction, SpeedMeasurementResult result) {
        this.result = result;
        bytesTransferred = 0;
        lastReport = 0;
        stopRequested = false;
        scheduleDelay = duration;
        if (direction == Direction.DOWNLOAD) {
            result.downloadThreadsCount = threadCount;
            result.downloadTestDuration = duration;
        } else {
            result.uploadThreadsCount = threadCount;
            result.uploadTestDuration = duration;
        }
    }

    public synchronized void registerThread(Thread thread) {
        activeThreads.add(thread);
    }

    /** Resolves the host of the url off the calling thread: IP address and canonical host name. */
    public void connectHost(final String url, final HostCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String host = new URL(url).getHost();
                    InetAddress address = InetAddress.getByName(host);
                    callback.onResolved(address.getHostAddress(), address.getCanonicalHostName(), host);
                } catch (Exception e) {
                    callback.onFailure();
                }
            }
        }, "HOST-RESOLVER");
        thread.start();
    }

    /** Called once, on the first data of the transfer. */
    public void onTransferStarted() {
    }

    /** Called on every progress sample. */
    public void onProgressReport() {
    }

    /** True when the test was stopped from outside (a cancelled run): the workers stop at once. */
    public boolean checkThreshold(Direction direction) {
        return owner != null && owner.isCancelled();
    }

    /** True once the configured byte threshold is transferred (0 = no threshold). */
    public boolean isFinished(Direction direction) {
        long threshold = direction == Direction.DOWNLOAD ? config.downloadThresholdBytes : config.uploadThresholdBytes;
        return threshold > 0 && bytesTransferred >= threshold;
    }

    public void cancelPending() {
        stopRequested = true;
        scheduler.cancel();
    }

    public void resetTimer() {
        scheduler = new Timer("TEST-STEP-TIMER", true);
        if (finishTask != null) {
            finishTask = new FinishTask(this, finishTask.direction);
        }
    }

    /** True when the step ended without any data: its state is marked as failed. */
    public boolean hasFailed(Direction direction) {
        return !transferStarted.get();
    }

    /**
     * Ends the step once (direction null for the latency step): stops the workers, stores the event log and hands the result on.
     */
    public void complete(Direction direction) {
        if (!completed.compareAndSet(false, true)) return;
        stopRequested = true;
        scheduler.cancel();
        for (Thread thread : activeThreads) {
            if (thread != Thread.currentThread()) thread.interrupt();
        }
        activeThreads.clear();
        String events = stop();
        if (direction == null) {
            result.latencyEvents = events;
        } else if (direction == Direction.DOWNLOAD) {
            result.downloadEvents = events;
        } else {
            result.uploadEvents = events;
        }
        if (hasFailed(direction) && owner != null) {
            owner.onStepFailed();
        }
        if (owner != null) {
            owner.advance(result);
        }
    }
}
