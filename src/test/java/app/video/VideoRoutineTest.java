package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.raltatia.datacollection.RaltatiaContentProvider;
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService;

import app.config2.AppConfig;
import app.control.NdcSdkController;
import app.measurement.VideoDatabase;
import app.preferences.AppPreferences;
import app.routine.scheduler.RoutineDatabase;
import app.routine.scheduler.RoutineManager;
import app.routine.scheduler.RoutineServiceParams;
import app.util2.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.routine.RoutinePlanTest;
import stubs.video.VideoStubServer;

/** The Wi-Fi video routine picks the configured stream, plays it from the stand-in and stores a video row. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoRoutineTest {

    private static VideoStubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = VideoStubServer.start(2);
        stub.installTrust();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /** Switches the routine SDK on with a config whose only video test is the given stream, fires the due video_wifi alarm and returns the stored row. */
    private static ContentValues runRoutine(String media, int initialisationTimeout) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.appContext = context;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.getContentResolver().update(Uri.withAppendedPath(RaltatiaContentProvider.getContentUri(context), "api_key"),
                RaltatiaContentProvider.createApiKeyValues("test-api-key"), null, null);
        JSONObject entry = new JSONObject().put("name", "ExoPlayer-raltatia").put("host", media).put("label", "HD")
                .put("weight", 100).put("duration", 1000).put("initialisation_timeout", initialisationTimeout)
                .put("buffering_timeout", 30000).put("seeking_timeout", 30000);
        JSONObject config = new JSONObject().put("content", new JSONObject().put("config", new JSONObject()
                .put("background", new JSONObject().put("video_wifi_enabled", true).put("video_wifi_delay", 1000))
                .put("video", new JSONObject().put("tests", new JSONArray().put(entry)))));
        try (FileOutputStream out = context.openFileOutput("default_config.json", Context.MODE_PRIVATE)) {
            out.write(config.toString().getBytes("UTF-8"));
        }
        context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                .putLong("config_download_time", System.currentTimeMillis()).commit();
        AppConfig.getInstance().loadDefaultConfig();
        // each run stands for a fresh SDK process: no routine cached from the other test
        RoutineManager.Holder.instance.reset();
        AppPreferences.init(context);
        new NdcSdkController(context, AppPreferences.getInstance()).setEnabled(true);

        // the state job schedules the routine plan; then the video_wifi alarm comes due
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        RoutineServiceParams.Builder builder = new RoutineServiceParams.Builder("ACTION_INIT_SDK");
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(RemoteConfigRetryJobService.class.getName())) {
                builder.sdkMethod = job.getTransientExtras().getInt(RemoteConfigRetryJobService.EXTRA_STATE);
            }
        }
        AppContext.handleRoutineAction(AppContext.toRoutineExtras(builder.build()), RoutineManager.Holder.instance);
        long planned = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < planned && DatabaseUtils.queryNumEntries(RoutineDatabase.getInstance().getDatabase(),
                "routines", "NAME = ?", new String[]{"video_wifi"}) == 0) {
            Thread.sleep(50);
        }
        RoutinePlanTest.runDueRoutine(context, "video_wifi");

        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            // Player, timers and sub-tests run on the Android clock: move it on in small steps.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
            try (Cursor cursor = VideoDatabase.getInstance().getDatabase().rawQuery("select * from video order by _id desc limit 1", null)) {
                if (cursor.moveToFirst()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, row);
                    VideoDatabase.getInstance().getDatabase().execSQL("delete from video");
                    return row;
                }
            }
        }
        fail("no video row stored");
        return null;
    }

    @Test
    public void playedStreamStoresStartupAndBytes() throws Exception {
        ContentValues row = runRoutine(stub.mediaUrl("clip"), 30000);
        assertEquals("video_wifi", row.getAsString("name"));
        assertEquals(stub.mediaUrl("clip"), row.getAsString("VT_RESOURCE_USED"));
        assertTrue(row.getAsDouble("VT_INITIAL_BUFFER_TIME") > 0);
        Matcher loaded = Pattern.compile("LOAD_COMPLETED\\((\\d+)\\)").matcher(row.getAsString("VT_EVENTS"));
        assertTrue(loaded.find() && Long.parseLong(loaded.group(1)) > 0);
        assertEquals(0, (int) row.getAsInteger("VT_TIMEOUT_REASON"));
        assertEquals("RALTATIA", row.getAsString("VT_PLATFORM_TESTED"));
    }

    @Test
    public void streamThatNeverStartsEndsInTimeout() throws Exception {
        ContentValues row = runRoutine(stub.stallingUrl("clip"), 3000);
        assertEquals(1, (int) row.getAsInteger("VT_TIMEOUT_REASON"));
        assertEquals(-1, (long) row.getAsLong("VT_INITIALISATION_TIME"));
    }
}
