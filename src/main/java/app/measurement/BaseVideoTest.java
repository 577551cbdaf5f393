/*
 * Runs a timed video playback measurement on an ExoVideoPlayer that the constructor builds from
 * app settings, choosing its network listener and its callback looper. perform() resolves the test
 * duration, sets the shared running flag and hands a FetchResult holding the provider host to
 * startTest(). startTest() rejects an empty source or a disconnected network. It then starts the
 * progress thread, host resolution, the countdown HandlerThread with its timeouts, connection
 * tracking and traffic sampling, and only after all of that calls prepare(). Subclasses supply the
 * player type string and may override startTest() to fetch the real source first.
 */
package app.measurement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import app.config2.AppConfig;
import app.config2.AppSettings;
import app.telemetry.storage.DeviceInfo;
import app.telemetry.storage.TelephonyAccess;
import app.playback.buffer.BufferConfigTask;
import app.net.HostResolver;
import app.net.Sampler;
import app.net.SamplerTask;
import app.net.TrafficMonitor;
import app.network.ConnectionTracker;
import app.network.DefaultTaskRunner;
import app.network.HostTaskRunner;
import app.network.NetworkListener;
import app.net.detect.NetworkStateProvider;
import app.cache.store.TaskContext;
import app.permission.PermissionHelper;
import app.sdk.measure.core.base.config.MeasurementProvider;
import app.util2.AppContext;
import app.video.player.ExoVideoPlayer;
import app.video.metrics.FetchResult;
import app.video.metrics.GlobalTimeoutTask;
import app.video.metrics.PlayerDurationClock;
import app.video.metrics.PlayerHolder;
import app.video.metrics.PlayerPositionClock;
import app.video.metrics.PlaybackState;
import app.video.player.LoadingTimeoutStarter;
import app.video.metrics.VideoFetchCallback;
import app.video.metrics.VideoMeasurementResult;

import org.json.JSONObject;

public abstract class BaseVideoTest extends VideoTest {

    /**
     * Test length resolved by getDuration(), copied into videoPlayer.testDuration whenever
     * perform() starts a new run.
     */
    public long elapsedTime;

    public BaseVideoTest() {
        Context context = AppContext.appContext;
        TaskContext deviceInfo = DeviceInfo.PROVIDER;
        TelephonyManager telephonyManager = ((TelephonyAccess) deviceInfo).getDefaultManager(context);

        // select network listener based on settings.
        AppSettings settings = AppConfig.getInstance().config;
        NetworkListener networkListener;
        boolean playerEnabled = settings.isEnabled();
        String host = settings.getKey();
        // When enabled, network events go through a HostTaskRunner bound to the configured key;
        // otherwise a DefaultTaskRunner uses only the telephony manager.
        if (playerEnabled) {
            networkListener = new HostTaskRunner(telephonyManager, host);
        } else {
            networkListener = new DefaultTaskRunner(telephonyManager);
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkStateProvider networkStatus = new NetworkStateProvider(PermissionHelper.PermissionRegistry.INSTANCE, cm);
        boolean useExoThreading = settings.videoConfig.getBooleanOr("use_exoplayer_threading", false);

        JSONObject values = settings.videoConfig.json;
        int youtubeVersion = 3;
        try {
            youtubeVersion = values.getInt("youtube_parser_version");
        } catch (Exception e) {
        }
        // select player controller base on settings
        if (useExoThreading) {
            // With exoplayer threading on, no looper is passed; otherwise the player is bound to
            // the main looper.
            videoPlayer = new ExoVideoPlayer(context, networkListener, networkStatus, null);
        } else {
            videoPlayer = new ExoVideoPlayer(context, networkListener, networkStatus, Looper.getMainLooper());
        }

    }



    /**
     * Only exactly -1 means unset: a provider duration of -1 falls through to
     * getDefaultTestLength(), normally 10000, while 30000, or any other negative value, is
     * returned as is.
     */
    public final long getDuration(ConfiguredMeasurement instruction) {
        long duration = instruction.provider.duration;
        // if instruction provides duration then use it otherwise check settings for the value
        if (duration == -1) {
            duration = getDefaultTestLength();
        }
        return duration;
    }

    /**
     * Reads test_length from the video config JSON; a missing key, a non-integer value or absent
     * JSON throws inside the try and leaves the 10 * 1000 = 10000 default.
     */
    public final int getDefaultTestLength() {
        JSONObject values = AppConfig.getInstance().config.videoConfig.json;
        int testLength = 10 * 1000;
        try {
            testLength = values.getInt("test_length");
        } catch (Exception e) {
        }
        return testLength;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        super.perform(instruction);
        String message = "[VIDEO STARTED] perform() called with: instruction = [" + instruction + "]";
        // Duration is refreshed only when no test is running, so a second call during a run keeps
        // the first run's length and then returns at the next check.
        if (!running.get()) {
            this.elapsedTime = getDuration((ConfiguredMeasurement) instruction);
            this.videoPlayer.testDuration = this.elapsedTime;
        }
        if (running.get()) {
            return;
        }
        running.set(true);
        videoPlayer.playerType = getPlayerType();
        videoPlayer.playerApi = "EXO-PLAYER-API";
        MeasurementProvider provider = videoPlayer.provider;
        // Without a provider, both host and label fall back to empty strings.
        String host = provider == null ? "": provider.host;
        String label = provider != null ?provider.label : "";
        startTest(new FetchResult(host), label);
    }

    public void startTest(FetchResult fetchResult, String indicator) {


        // Clears the loading flag before validation, so an early return also leaves it false.
        videoPlayer.loading.set(false);

        // Both early exits post an event, cancel scheduled timeouts and release the player without
        // changing the running flag.
        if (!fetchResult.hasBody()) {
            videoPlayer.postEvent("EMPTY_URL", null);
            videoPlayer.cancelTimeouts();
            videoPlayer.release();
            return;
        }

        if (!videoPlayer.networkStatus.isConnected()) {
            videoPlayer.postEvent("NO_CONNECTION", null);
            videoPlayer.cancelTimeouts();
            videoPlayer.release();
            return;
        }
        final String file = fetchResult.body;
        Thread.currentThread().getId();
        Looper.myLooper();
        Looper.getMainLooper();
        videoPlayer.url = file;
        // Start times use uptimeMillis, which stops during deep sleep, so any elapsed value must
        // be measured against the same clock.
        videoPlayer.startTime = SystemClock.uptimeMillis();

        // When a result task is attached, the source is written into its result and the session
        // moves to PLAYER_PREPARING before any network work starts.
        if(videoPlayer.resultTask != null) {
            BufferConfigTask marker = videoPlayer.resultTask;
            VideoMeasurementResult metrics = marker.result;
            metrics.resource = file;
            marker.notifySessionUpdate(metrics, PlaybackState.PLAYER_PREPARING);
        }

        // A new progress thread is created only when none exists or the previous one was
        // interrupted, so repeated starts reuse a live updater.
        if (videoPlayer.progressThread == null || videoPlayer.progressThread.isInterrupted()) {
            videoPlayer.progressThread = new Thread(videoPlayer.progressUpdater);
            videoPlayer.progressThread.setPriority(Thread.MAX_PRIORITY);
            videoPlayer.progressThread.setName("PROGRESS-UPDATER-THREAD");
            videoPlayer.progressThread.start();
        }

        VideoFetchCallback callback = new VideoFetchCallback(videoPlayer);
        // Host resolution runs on the shared AsyncTask thread pool and reports through
        // VideoFetchCallback while the steps below continue.
        new HostResolver(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);

        //start initialisation
        videoPlayer.postEvent("START_INITIALISATION", null);
        videoPlayer.initStartTime = SystemClock.uptimeMillis();
        videoPlayer.startInitialisation();

        // prepare scheduler
        videoPlayer.countDownThread = new HandlerThread("VideoTest-CountDown");
        // The countdown thread has to be started here, before the getLooper() calls below, because
        // every handler posts onto its looper.
        videoPlayer.countDownThread.start();

		// 0. start global test timer
        long globalTimeOut = videoPlayer.provider.globalTimeout;
        // The global timeout is armed only for positive values; every timeout is narrowed to int,
        // so the long values must fit in the int range.
        if (globalTimeOut > 0) {
            videoPlayer.globalTimeoutMs = globalTimeOut;
            new Handler(videoPlayer.countDownThread.getLooper()).post(new GlobalTimeoutTask(videoPlayer));
            videoPlayer.scheduleTimeout("GLOBAL_TIMEOUT", (int) globalTimeOut);
        }
        // 1. start video initialisation timer
        videoPlayer.initialisationTimeout = videoPlayer.provider.initialisationTimeout;
        // Initialisation, buffering and seeking timeouts are scheduled without the positivity
        // check used for the global timeout.
        videoPlayer.scheduleTimeout("INITIALISATION_TIMEOUT", (int) videoPlayer.initialisationTimeout);
        // 2. buffering timer
        videoPlayer.bufferingTimeout = videoPlayer.provider.bufferingTimeout;
        videoPlayer.scheduleTimeout("BUFFERING_TIMEOUT", (int) videoPlayer.bufferingTimeout);
        // 3. seeking timer
        videoPlayer.seekingTimeout = videoPlayer.provider.seekingTimeout;
        videoPlayer.scheduleTimeout("SEEKING_TIMEOUT", (int) videoPlayer.seekingTimeout);
        // 4. start progress tracking
        new Handler(videoPlayer.countDownThread.getLooper()).post(new LoadingTimeoutStarter(videoPlayer));

        PlayerPositionClock positionClock = new PlayerPositionClock(videoPlayer, videoPlayer.listeners);
        // ConnectionTracker pairs the network status with a position clock built over the player's
        // listeners.
        videoPlayer.connectionTracker = new ConnectionTracker(videoPlayer.networkStatus, positionClock);
        videoPlayer.connectionTracker.start();

        // The duration clock is set on the task runner before the network listener is registered
        // with it.
        videoPlayer.taskRunner.durationClock = new PlayerDurationClock(videoPlayer, videoPlayer.listeners);
        videoPlayer.taskRunner.register(videoPlayer.networkListener);
        Sampler trafficStats = new Sampler(new TrafficMonitor(),new PlayerHolder(videoPlayer));
        videoPlayer.trafficStats = trafficStats;
        // start the traffic stats thread unless one is already running
        Thread statsThread = trafficStats.thread;
        if (statsThread == null || statsThread.isInterrupted()) {
            trafficStats.thread = new Thread(new SamplerTask(trafficStats));
            trafficStats.thread.setName("TRAFFIC-STATS-THREAD");
            trafficStats.thread.start();
        }

        // Preparation runs last, once all timers, trackers and samplers are in place.
        videoPlayer.prepare(fetchResult);

    }

    /**
     * Stored as videoPlayer.playerType at the start of each perform().
     */
    public abstract String getPlayerType();

}
