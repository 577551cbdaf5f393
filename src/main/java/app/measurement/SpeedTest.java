/*
 * Runs one combined speed measurement. perform starts ping, UDP and download sub tests with a
 * non-saving copy of the instruction, then a SpeedTestTask. That runner's completion callback
 * merges each telephony result with the download location, the runner result and the UDP result
 * into TestResults, stores and may upload them, and calls the registered CompletionListeners. For
 * background runs the callback may then chain a video test, a UDP test or both, and notifyFinish
 * is reached either directly or from their finish listeners. getCursor and setNetworkState read
 * and trim stored rows through the SpeedDatabase singleton.
 */
package app.measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import app.cell.scan.DownloadTask;
import app.cell.scan.LocationSample;
import app.cell.scan.UdpTask;
import app.config2.AppConfig;
import app.config2.AppSettings;
import app.measurement.base.BaseMeasurement;
import telephony.monitor.PhoneMonitor;
import d.c.a.n.speedtest.CompletionListener;
import d.c.a.n.speedtest.SpeedTestTask;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.TestDataSource;
import d.c.a.n.udptest.UdpTestInstruction;
import app.permission.PermissionHelper;
import app.report.UploadPolicy;
import app.report.Uploader;
import app.telemetry.storage.IpPreferences;
import app.telemetry.storage.DatabaseProvider;
import app.telemetry.storage.DeviceInfo;
import app.telemetry.storage.DeviceState;
import app.telemetry.storage.TelephonyAccess;

import app.util2.AppContext;
import app.cache.ClientProvider;
import app.sdk.measure.core.base.config.MeasurementProvider;
import app.speed.sdk.engine.core.config.TestConfig;
import app.cache.store.NetworkMonitor;
import app.cache.store.TaskContext;
import app.net.detect.ServiceStateDetector;
import app.net.detect.NetworkDetector;
import app.net.detect.NetworkStateProvider;
import app.net.detect.ServiceStateDetectorFactory;
import device.report.probe.NetworkGenerationSource;
import app.measurement.MeasurementResult;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SpeedTest extends BaseMeasurement implements ResultTask, ListenerProvider, TestDataSource {

    /* Dependencies resolved in the constructor: */
    public final PermissionHelper timer;
    public final Context context;
    public final NetworkDetector networkInfo;
    public final TaskContext deviceInfo;
    public final ServiceStateDetectorFactory telephonyInfo;
    public final TelephonyManager telephonyManager;
    public final AppConfig configManager;

    /**
     * Assigned from outside this class; perform hands both to the SpeedTestTask, and a non-null
     * listener also receives the new sub test objects.
     */
    public transient TestConfig config;
    public transient UiResultHandler listener;

    /**
     * Shared by every instance: perform sets it and the completion callback clears it at its
     * start, so a new run can begin while results are still being stored and uploaded.
     */
    public static boolean running;
    /**
     * Created anew by each perform call and null before the first one, so getTimeRequired and the
     * completion callback rely on perform having run.
     */
    public SpeedTestTask testRunner;
    public PingTask speedTask;
    public DownloadTask downloadTask;
    public UdpTask pingTask;

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while the completion callback
     * iterates over them without a ConcurrentModificationException.
     */
    public final transient List<CompletionListener> finishListeners = new CopyOnWriteArrayList<>();
    public TestResults results;

    /**
     * Every collaborator comes from application-wide singletons, so AppContext.appContext must be
     * set before construction or the getSystemService call throws.
     */
    public SpeedTest() {
        Context appContext = AppContext.appContext;
        PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.INSTANCE;
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkDetector scheduler = new NetworkDetector(new NetworkStateProvider(permissionHelper, connectivityManager));
        TaskContext info = DeviceInfo.PROVIDER;
        TelephonyAccess infoAccess = (TelephonyAccess) info;
        TelephonyManager telephonyManager = infoAccess.getDefaultManager(AppContext.appContext);
        ServiceStateDetectorFactory telephonyInfo = new ServiceStateDetectorFactory(new NetworkGenerationSource());
        AppConfig configManager = AppConfig.getInstance();

        PermissionHelper timer = PermissionHelper.PermissionRegistry.INSTANCE;

        this.context = appContext;
        this.networkInfo = scheduler;
        this.deviceInfo = info;
        this.telephonyInfo = telephonyInfo;
        this.telephonyManager = telephonyManager;
        this.configManager = configManager;
        this.timer = timer;
    }


    @Override public DatabaseProvider getSource() {
        return SpeedDatabase.getInstance();
    }

    /**
     * Deletes rows whose _id lies in the inclusive range finalId to i, then compacts the file with
     * VACUUM; for example finalId 5 and i 9 remove rows 5 through 9, and a finalId greater than i
     * deletes nothing. A failure of either statement is swallowed, so the caller gets no signal.
     */
    @Override public void setNetworkState(int finalId, int i) {
        // Opens the database if needed:
        SpeedDatabase.getInstance();
        SQLiteDatabase database = SpeedDatabase.database;
        String query = "delete from speed where _id>=" + finalId + " AND _id<=" + i;
        try {
            database.execSQL(query);
        } catch (Exception e) {/* Nothing. */}
        try {
            database.execSQL("vacuum;");
        } catch (Exception e) {/* Nothing. */}
    }

    @Override public Cursor getCursor() {
        // Opens the database if needed:
        SpeedDatabase.getInstance();
        // Returns at most the 1000 oldest rows by _id; the caller owns the returned Cursor and has
        // to close it.
        return SpeedDatabase.database.rawQuery("select * from speed order by _id asc limit 1000", null);
    }

    @Override public Set<PhoneMonitor> getRequiredListeners() {
        return new PingTask().getRequiredListeners();
    }

    @Override public int getTimeRequired() {
        // For example 20000 from the ping sub test and 45000 from the runner give 45000.
        return Math.max(speedTask.getTimeRequired(), testRunner.getTimeRequired());
    }

    @Override public MeasurementType getType() {
        return MeasurementType.CORE_X_SPEED;
    }

    /**
     * The last step when a UDP test follows the speed test or the video test: it runs a
     * stand-alone UDP test under the given name and notifies finish for this measurement when that
     * test finishes.
     */
    public final void startUdpTest(final String name) {
        UdpTestInstruction udpTestInstruction = new UdpTestInstruction();
        udpTestInstruction.perform(new MeasurementInstruction(name, MeasurementType.CORE_X_UDP, true));
        udpTestInstruction.addOnFinishListener(new FinishListener() {
            @Override
            public void onFinish() {
                notifyFinish();
            }
        });
    }

    /** {@inheritDoc}. */
    @Override public void perform(final MeasurementInstruction instruction) {
        // During an active run, a "manual" instruction sets SpeedTestTask.cancelled and starts a
        // new run anyway; any other name returns at once without notifying finish.
        if (running) {
            if (instruction.name.equals("manual")) {
                SpeedTestTask.cancelled = true;
            } else {
                return;
            }
        }
        prepare();
        running = true;
        // Record the start time before copying the instruction to the sub tests:
        instruction.time = System.currentTimeMillis();
        MeasurementInstruction subInstruction = new MeasurementInstruction(instruction);
        // Sub tests get saveToDb false; rows for this run are written only by the completion
        // callback, and only when the original instruction has saveToDb set.
        subInstruction.saveToDb = false;
        // Create and perform the sub tests:
        speedTask = new PingTask();
        speedTask.perform(subInstruction);

        pingTask = new UdpTask();
        pingTask.perform(subInstruction);

        downloadTask = new DownloadTask();
        downloadTask.perform(subInstruction);
        UiResultHandler holder = listener;
        if (holder != null) {
            holder.pingTask = speedTask;
            holder.downloadTask = downloadTask;
            holder.sampler = pingTask;
        }

        final AppSettings source = this.configManager.config;
        Context context = AppContext.appContext;
        // Built per run from the current settings, so a change to the 5G field collection flag or
        // the SIM operator applies from the next perform on.
        ServiceStateDetector input = this.telephonyInfo.createDetector(this.telephonyManager, source.isFiveGFieldsCollectionEnabled(), this.telephonyManager.getSimOperator());
        final NetworkMonitor trafficMonitor = new NetworkMonitor(context, this.timer);
        testRunner = new SpeedTestTask(this.context, this.deviceInfo, this.timer, this.listener, trafficMonitor, this.config, this.networkInfo, input, AppConfig.ConfigHolder.INSTANCE);

        // Registered before the runner starts, so it is in place whenever the runner completes.
        testRunner.completionListeners.add(new CompletionListener() {
            @Override public void onComplete() {
                running = false;
                final Map<TelephonyManager, MeasurementResult> results0 = speedTask.getTelephonyResults();
                // One pass per non-null telephony result; each pass builds its own TestResults,
                // replacing the results field, and inserts its own row when saving, so
                // retrieveResult returns the last one built.
                for (MeasurementResult cachedResult : results0.values()) {
                    if (cachedResult == null) continue;
                    CompositeResult resultEntry = (CompositeResult) cachedResult;
                    resultEntry.name = instruction.name;
                    LocationSample locationSample = (LocationSample) downloadTask.retrieveResult();
                    // The location is attached only when the sample, its location and a latitude
                    // other than exactly 0.0 are all present.
                    if (locationSample != null && locationSample.location != null && locationSample.location.mLatitude != 0.0) {
                        resultEntry.results.put(LocationSample.class, locationSample);
                    }

                    // Results are keyed by class, so if two of these three share a class the later
                    // one replaces the earlier; null results are skipped.
                    TestResults.ResultsBuilder builder = new TestResults.ResultsBuilder();
                    builder.addResult(testRunner.result);
                    builder.addResult(resultEntry);
                    pingTask.notifyFinish();
                    builder.addResult(pingTask.result);

                    results = new TestResults(builder);
                    if (instruction.saveToDb) {
                        // Opens the database if needed:
                        SpeedDatabase.getInstance();
                        ContentValues values = new ContentValues();
                        // Shared columns are filled first; results.toContentValues then writes its
                        // own, overwriting any key of the same name.
                        AppContext.fillContentValues(values);
                        results.getClass().getSimpleName();
                        results.toContentValues(values);
                        SpeedDatabase.database.insert("speed", null, values);
                    }
                }

                for (CompletionListener speed : finishListeners) {
                    speed.onComplete();
                }

                // Upload the results if the policy allows it:
                UploadPolicy policy = UploadPolicy.SingletonHolder.INSTANCE;
                // The shared policy gets the settings read at the start of perform before
                // isExtended decides whether this type is uploaded right away.
                policy.settings = source;
                if (policy.isExtended(getType())) {
                    app.apikey.AppConfig uploadConfig = app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE);
                    Uploader postProcessor = Uploader.InstanceHolder.instance;
                    postProcessor.config = uploadConfig;
                    postProcessor.send(getType(), SpeedTest.this, SpeedDatabase.getInstance(), Uploader.Frequency.IMMEDIATE, source);
                }

                // Check if we should perform synchronized video tests:
                MeasurementInstruction i = instruction;
                if (i.background) {
                    String name = i.name;

                    // Randomly decide to trigger the video test:
                    int roll = new Random().nextInt(100);
                    JSONObject measurementJson = configManager.config.backgroundConfig.json;
                    int probability = 0;
                    try {
                        probability = measurementJson.getInt("video_probability_post_speed");
                    } catch (Exception e) {/* Keep zero. */}
                    if (roll < probability) {
                        // Use the video test selected in the app config:
                        MeasurementProvider selectedAsset = configManager.selectServer(configManager.getTests());

                        MeasurementType selectedType = null;

                        String name1 = selectedAsset.name;
                        for (Map.Entry<MeasurementType, String> entry : AppConfig.exoPlayerNames.entrySet()) {
                            if (entry.getValue().equals(name1)) {
                                selectedType = entry.getKey();
                                break;
                            }
                        }
                        if (selectedType != null) {
                            // Only perform an exo player test on mobile if data is allowed
                            if ((selectedType.getType() == MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST
                                    || selectedType.getType() == MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST
                                    || selectedType.getType() == MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST
                                    || selectedType.getType() == MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST)
                                    && !DeviceState.isClassAvailable(AppContext.appContext)) {
                                SpeedTest.this.notifyFinish();
                            } else {
                                MeasurementInstruction videoInstruction = new ConfiguredMeasurement(selectedType.getType(), true, selectedAsset);
                                // Make video tests inherit any of the presets:
                                if (name != null && !name.isEmpty()) {
                                    // manual, speeds and any other name map to video, speeds_wifi
                                    // to video_wifi and speeds_oneshot to video_oneshot; a null or
                                    // empty name keeps the name set by the ConfiguredMeasurement
                                    // constructor.
                                    switch (name) {
                                        case "manual":
                                            videoInstruction.name = "video";
                                            break;
                                        case "speeds":
                                            videoInstruction.name = "video";
                                            break;
                                        case "speeds_wifi":
                                            videoInstruction.name = "video_wifi";
                                            break;
                                        case "speeds_oneshot":
                                            videoInstruction.name = "video_oneshot";
                                            break;
                                        default:
                                            videoInstruction.name = "video";
                                            break;
                                    }
                                }
                                // With no UDP test to follow, this run finishes when the video
                                // finishes; the listener removes itself so it runs only once.
                                if (!configManager.shouldPostUdpSpeed()) {
                                    final MeasurementType videoType = selectedType;
                                    videoType.addOnFinishListener(new FinishListener() {
                                        @Override
                                        public void onFinish() {
                                            videoType.removeOnFinishListener(this);
                                            SpeedTest.this.notifyFinish();
                                        }
                                    });
                                }
                                selectedType.perform(videoInstruction);
                            }
                        } else {
                            SpeedTest.this.notifyFinish();
                        }

                        // With a UDP test to follow, UdpAfterVideoListener starts it when the
                        // video type reports finish, and startUdpTest's own listener then notifies
                        // finish for this run.
                        if (selectedType != null && configManager.shouldPostUdpSpeed()) {
                            selectedType.addOnFinishListener(new UdpAfterVideoListener(SpeedTest.this));
                        }
                        return;
                    }
                    // No video this time: either a UDP test runs and notifies finish when done, or
                    // this run finishes now.
                    if (configManager.shouldPostUdpSpeed()) {
                        startUdpTest("udp_after_speed");
                    } else {
                        SpeedTest.this.notifyFinish();
                    }

                } else {
                    SpeedTest.this.notifyFinish();
                }
            }
        });
        this.testRunner.perform(instruction);
    }

    @Override
    public MeasurementResult retrieveResult() {
        return results;
    }

    @Override
    public String getLabel() {
        return "speed";
    }
}
