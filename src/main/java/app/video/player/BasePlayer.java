package app.video.player;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import app.net.Sampler;
import app.net.TrafficSample;
import app.net.detect.NetworkStateProvider;
import app.network.ConnectionTracker;
import app.network.NetworkListener;
import app.network.NetworkTaskRunner;
import app.playback.buffer.BufferConfigTask;
import app.video.metrics.FetchResult;
import app.video.metrics.MediaSourceHolder;
import app.video.metrics.PlaybackState;
import app.video.metrics.VideoMeasurementResult;

import d.c.a.n.speedtest.CompletionListener;

import app.sdk.measure.core.base.config.MeasurementProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State and timing of one video playback: the test sets it up (timeouts, trackers, threads), the
 * subclass drives the real player, and at the end the figures are handed to the result task.
 */
public abstract class BasePlayer {

    /** Shared looper thread for players built without a looper of their own. */
    public static HandlerThread playbackThread;

    public static final long NO_TIMEOUT_MS = 24 * 60 * 60 * 1000L;

    public static synchronized void initPlaybackThread() {
        if (playbackThread == null) {
            playbackThread = new HandlerThread("VideoTest-Playback");
            playbackThread.start();
        }
    }

    public final transient Context context;
    public final transient NetworkListener networkListener;
    public final transient NetworkStateProvider networkStatus;

    /* Test set-up. */
    public long testDuration;
    public String playerType = "UNKNOWN";
    public String playerApi;
    public MeasurementProvider provider;
    public int[] bufferSizes;
    public transient BufferConfigTask resultTask;
    public VideoMeasurementResult lastResult;
    public final Config config = new Config();
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public String url;
    public long startTime;
    public long initStartTime;

    /* Threads, timers and trackers. */
    public transient Thread progressThread;
    public final transient Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Ends the test once the requested test length has been played.
            while (!isReleased() && !Thread.currentThread().isInterrupted()) {
                if (prepared && testDuration > 0 && getCurrentPosition() >= testDuration) {
                    postEvent("TEST_LENGTH_REACHED", null);
                    finishTest();
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };
    public transient HandlerThread countDownThread;
    public long globalTimeoutMs;
    public long initialisationTimeout;
    public long bufferingTimeout;
    public long seekingTimeout;
    public transient CountDownTimer globalTimer;
    public transient CountDownTimer loadingTimer;
    /** Loading and buffering limits; a day when the test entry gives none. */
    public long loadingTimeoutMs = NO_TIMEOUT_MS;
    public transient CountDownTimer bufferingTimer;
    public long bufferingTimeoutMs = NO_TIMEOUT_MS;
    public final transient List<PlaybackListener> listeners = new ArrayList<>();
    public transient ConnectionTracker connectionTracker;
    public final transient NetworkTaskRunner taskRunner = new NetworkTaskRunner();
    public transient Sampler trafficStats;
    public final List<TrafficSample> trafficSamples = new ArrayList<>();

    /* Callbacks. */
    public transient PlaybackListener listener;
    public transient Callback playerCallback;
    public transient Callback initCallback;
    public final Tracker tracker = new Tracker();

    /* Playback figures (reset after every run by VideoMetadataTask). */
    public final List<String> eventLog = new ArrayList<>();
    public final List<String> bufferLog = new ArrayList<>();
    public FetchResult currentResource;
    public boolean prepared;
    public long loadStartMs;
    public long loadEndMs;
    public long firstFrameMs;
    public String pendingEvent;
    public long bufferingStartMs;
    public long bufferingTotalMs;
    public int bufferingCount;
    public long pausedStartMs;
    public long startTimeMs = -1L;
    public long pausedTotalMs;
    public long playingTotalMs;
    public String title = "";
    public String author = "";
    public String connectionType = "UNKNOWN";
    public long bytesLoaded;
    public long lastPositionMs = -1L;
    public boolean completed;
    public long duration = -1L;
    public String mimeType = "";
    public int videoHeight = -1;
    public int videoWidth = -1;
    public String codecName = "";
    public int profile = -1;
    public int level = -1;
    public int bufferPercent = -1;
    public int errorCode;
    public long seekPositionMs = -1L;
    public boolean timedOut;
    public String errorMessage;
    public String videoUrl = "";
    public String serverHost = "";
    public String serverIp = "";
    public transient SurfaceView surfaceView;
    public long firstByteMs = -1L;

    /** The result task of the run that has ended; a new run brings a new result task. */
    public transient BufferConfigTask finishedTask;

    public BasePlayer(Context context, NetworkListener networkListener, NetworkStateProvider networkStatus) {
        this.context = context;
        this.networkListener = networkListener;
        this.networkStatus = networkStatus;
        this.taskRunner.networkStatus = networkStatus;
    }

    public abstract void updateStatsPosition(MediaSourceHolder mediaSourceHolder);

    public abstract void requestPosition(PositionListener positionListener);

    public abstract void initialisePlayer(FetchResult videoResource);

    public abstract void stop();

    public abstract void onError(int error);

    public abstract void release();

    /** Current playback position in ms, -1 when unknown. */
    public long getCurrentPosition() {
        return lastPositionMs;
    }

    /** True once the current run has ended. */
    public boolean isReleased() {
        return finishedTask == resultTask;
    }

    public void setBufferSize(String name, int value) {
        postEvent(name, value);
    }

    /** Appends an event with its time since the test start to the event log. */
    public void postEvent(String event, Object data) {
        long time = startTime > 0 ? SystemClock.uptimeMillis() - startTime : 0;
        synchronized (eventLog) {
            eventLog.add(event + (data != null ? "(" + data + ")" : "") + "@" + time);
        }
    }

    public void scheduleTimeout(String name, int timeoutMs) {
        postEvent("SCHEDULE_" + name, timeoutMs);
        if (timeoutMs <= 0) {
            return;
        }
        switch (name) {
            case "GLOBAL_TIMEOUT":
                globalTimeoutMs = timeoutMs;
                break;
            case "INITIALISATION_TIMEOUT":
                loadingTimeoutMs = timeoutMs;
                break;
            case "BUFFERING_TIMEOUT":
                bufferingTimeoutMs = timeoutMs;
                break;
            default:
                break;
        }
    }

    public void startInitialisation() {
        bufferingCount = 0;
        loadingTimeoutMs = NO_TIMEOUT_MS;
        bufferingTimeoutMs = NO_TIMEOUT_MS;
        synchronized (trafficSamples) {
            trafficSamples.clear();
        }
        loading.set(true);
        prepared = false;
        loadStartMs = SystemClock.uptimeMillis();
    }

    public void prepare(FetchResult fetchResult) {
        currentResource = fetchResult;
        videoUrl = fetchResult.body;
        initialisePlayer(fetchResult);
    }

    /** The player has buffered enough to start: ends the loading phase. */
    public void onPlayerReady() {
        if (prepared) {
            return;
        }
        prepared = true;
        loading.set(false);
        loadEndMs = SystemClock.uptimeMillis();
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        postEvent("PLAYER_READY", null);
        notifySession(PlaybackState.PLAYER_READY);
    }

    /** The first frame is out (or playback started without a video surface). */
    public void notifyStarted() {
        if (firstFrameMs <= 0) {
            firstFrameMs = SystemClock.uptimeMillis();
            postEvent("FIRST_FRAME", null);
            notifySession(PlaybackState.STARTED);
        }
    }

    public void onBufferingStarted() {
        if (!prepared || bufferingStartMs > 0) {
            return;
        }
        bufferingStartMs = SystemClock.uptimeMillis();
        bufferingCount++;
        postEvent("START_BUFFERING", null);
        notifySession(PlaybackState.START_BUFFERING);
        if (countDownThread != null && bufferingTimeoutMs > 0) {
            new Handler(countDownThread.getLooper()).post(new BufferingTimeoutStarter(this));
        }
    }

    public void onBufferingEnded() {
        if (bufferingStartMs <= 0) {
            return;
        }
        bufferingTotalMs += SystemClock.uptimeMillis() - bufferingStartMs;
        bufferingStartMs = 0;
        if (bufferingTimer != null) {
            bufferingTimer.cancel();
        }
        postEvent("STOP_BUFFERING", null);
        notifySession(PlaybackState.STOP_BUFFERING);
    }

    public void onLoadCompleted(long bytes) {
        bytesLoaded += bytes;
        postEvent("LOAD_COMPLETED", bytes);
    }

    public void onPlaybackEnded() {
        completed = true;
        postEvent("FINISHED", null);
        finishTest();
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void updatePosition(int bufferedPercent) {
        bufferPercent = bufferedPercent;
        if (!isReleased()) {
            StatsHolder holder = new StatsHolder(null, new PlaybackStats());
            updateStatsPosition(holder);
            lastPositionMs = holder.stats.positionMs;
        }
        synchronized (bufferLog) {
            bufferLog.add(bufferedPercent + "@" + (SystemClock.uptimeMillis() - startTime));
        }
    }

    /** A timer ran out before the player got going: the run ends as a timeout. */
    public void stopLoading() {
        timedOut = true;
        loading.set(false);
        finishTest();
    }

    public void clearState() {
        loading.set(false);
        prepared = false;
    }

    public void detachSurface() {
        surfaceView = null;
    }

    public void cancelTimeouts() {
        if (globalTimer != null) {
            globalTimer.cancel();
        }
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        if (bufferingTimer != null) {
            bufferingTimer.cancel();
        }
    }

    public final void notifySession(PlaybackState state) {
        if (resultTask != null) {
            resultTask.notifySessionUpdate(resultTask.result, state);
        }
    }

    /**
     * Ends the run once: stops trackers and threads, collects the figures and hands the result to
     * the result task's load listeners. Media probing may touch the network, so it runs on its own
     * thread.
     */
    public void finishTest() {
        synchronized (this) {
            if (isReleased()) {
                return;
            }
            finishedTask = resultTask;
        }
        final long endMs = SystemClock.uptimeMillis();
        if (bufferingStartMs > 0) {
            bufferingTotalMs += endMs - bufferingStartMs;
            bufferingStartMs = 0;
        }
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }
        if (trafficStats != null && trafficStats.thread != null) {
            trafficStats.thread.interrupt();
        }
        if (connectionTracker != null) {
            connectionTracker.stop();
        }
        taskRunner.unregister();
        final VideoMeasurementResult result = resultTask != null ? resultTask.result : new VideoMeasurementResult();
        fillResult(result, endMs);
        final PlaybackStats stats = new PlaybackStats();
        stats.loadingTimeMs = prepared ? loadEndMs - loadStartMs : -1;
        stats.startingTimeMs = prepared && firstFrameMs > 0 ? Math.max(0, firstFrameMs - loadEndMs) : -1;
        stats.totalTimeMs = endMs - startTime;
        stats.bufferingTimeMs = bufferingTotalMs;
        stats.pausedTimeMs = pausedTotalMs;
        final BasePlayer player = this;
        stop();
        if (countDownThread != null) {
            countDownThread.quitSafely();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new VideoMetadataTask(player, stats, new MetadataCallback(player)).run();
                fillSummary(result, stats);
                lastResult = result;
                if (resultTask != null) {
                    resultTask.notifySessionUpdate(result, timedOut ? PlaybackState.ERROR : PlaybackState.FINISHED);
                    for (CompletionListener completionListener : resultTask.loadListeners) {
                        completionListener.onComplete();
                    }
                }
            }
        }, "VideoTest-Result").start();
    }

    public final void fillResult(VideoMeasurementResult r, long endMs) {
        r.initialisationTime = prepared ? loadEndMs - initStartTime : -1;
        r.timeToFirstFrame = firstFrameMs > 0 ? firstFrameMs - startTime : -1;
        r.bufferingTime = bufferingTotalMs;
        r.bufferingCounter = bufferingCount;
        r.seekingTime = 0;
        r.seekingCounter = 0;
        synchronized (eventLog) {
            r.events = join(eventLog);
        }
        synchronized (trafficSamples) {
            StringBuilder traffic = new StringBuilder();
            for (TrafficSample sample : trafficSamples) {
                traffic.append(sample.elapsedMs).append(':').append(sample.delta.rxBytes).append(':').append(sample.delta.txBytes).append(';');
            }
            r.trafficEvents = traffic.toString();
        }
        synchronized (bufferLog) {
            r.bufferingUpdatesEvents = join(bufferLog);
        }
        r.platform = playerType;
        r.interfaceUsed = taskRunner.getInterface();
        r.resource = url == null ? "" : url;
        r.isNetworkChanged = connectionTracker != null && connectionTracker.isNetworkChanged();
        r.ip = serverIp;
        r.host = serverHost;
        r.testDuration = endMs - startTime;
        r.timeoutReason = timedOut ? errorCode : 0;
        r.requestedVideoLengthMillis = testDuration;
        r.requestedQuality = provider != null ? provider.label : null;
        r.mime = mimeType;
    }

    public final void fillSummary(VideoMeasurementResult r, PlaybackStats stats) {
        r.duration = stats.duration;
        r.videoHeight = stats.height;
        r.videoWidth = stats.width;
        r.mime = stats.mimeType;
        r.codec = stats.codecName;
        r.profile = stats.profile;
        r.level = stats.level;
        PlaybackSummary summary = stats.summary;
        if (summary != null) {
            r.initialBufferTimeSeconds = summary.startupTime;
            r.stallingRatio = summary.bufferingRatio;
            r.videoPlayDurationSeconds = summary.playTime;
            r.videoResolution = summary.resolution;
            r.videoCode = summary.codec;
            r.videoCodeProfile = summary.profile;
        }
    }

    private static String join(List<String> entries) {
        StringBuilder builder = new StringBuilder();
        for (String entry : entries) {
            builder.append(entry).append(';');
        }
        return builder.toString();
    }

    /** Player options. */
    public static class Config {
        public boolean metadataEnabled = true;

        public boolean isMetadataEnabled() {
            return metadataEnabled;
        }
    }

    /** Errors raised by the player while it runs. */
    public class Tracker {
        public void reportError(Exception e, long position) {
            errorMessage = String.valueOf(e);
            postEvent("ERROR", position);
        }

        public void reset() {
            errorMessage = null;
        }
    }

    /** Told when the real player exists. */
    public interface Callback {
        void onPlayerCreated(SimpleExoPlayer player);
    }

    /** Callback of the metadata probe, bound to its player. */
    public static class MetadataCallback implements Callback {
        public final BasePlayer player;

        public MetadataCallback(BasePlayer player) {
            this.player = player;
        }

        @Override
        public void onPlayerCreated(SimpleExoPlayer exoPlayer) {
        }
    }
}
