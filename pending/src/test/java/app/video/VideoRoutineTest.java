package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.measurement.ConfiguredMeasurement;
import app.measurement.MeasurementType;
import app.measurement.VideoDatabase;
import app.sdk.measure.core.base.config.MeasurementProvider;
import app.util2.AppContext;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.video.VideoStubServer;

/** The video routine's measurement, played from the stand-in media server. */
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

    /** Runs the video measurement the way the routine does and returns the stored video row. */
    private static ContentValues runRoutine(String media) throws Exception {
        AppContext.appContext = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        JSONObject entry = new JSONObject().put("name", "ExoPlayer-raltatia").put("host", media).put("label", "HD")
                .put("weight", 100).put("duration", 1000).put("initialisation_timeout", 3000)
                .put("buffering_timeout", 3000).put("seeking_timeout", 3000);
        MeasurementType type = MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST;
        ConfiguredMeasurement instruction = new ConfiguredMeasurement(type, true, new MeasurementProvider(entry));
        instruction.name = "video";
        type.perform(instruction);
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
        ContentValues row = runRoutine(stub.mediaUrl("clip"));
        assertTrue(row.getAsDouble("VT_INITIAL_BUFFER_TIME") > 0);
        Matcher loaded = Pattern.compile("LOAD_COMPLETED\\((\\d+)\\)").matcher(row.getAsString("VT_EVENTS"));
        assertTrue(loaded.find() && Long.parseLong(loaded.group(1)) > 0);
        assertEquals(0, (int) row.getAsInteger("VT_TIMEOUT_REASON"));
        assertEquals("RALTATIA", row.getAsString("VT_PLATFORM_TESTED"));
    }

    @Test
    public void streamThatNeverStartsEndsInTimeout() throws Exception {
        ContentValues row = runRoutine(stub.stallingUrl("clip"));
        assertEquals(1, (int) row.getAsInteger("VT_TIMEOUT_REASON"));
        assertEquals(-1, (long) row.getAsLong("VT_INITIALISATION_TIME"));
    }
}
