package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.raltatia.datacollection.internal.SurveyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import d.c.a.n.device.DeviceInfo;
import app.speedtest.ipc.SurveyInterface;
import app.telemetry.storage.IpPreferences;
import app.util2.AppContext;
import app.util3.DisplayUtils;
import stubs.SpeedTestStandIn;

/**
 * Jobs 21 and 23: a survey sent to the routine SDK is stored as a report row and uploaded at once,
 * gzip with its HMAC, to {data}/android/v3/report (the upload reads the row from the reports table).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

    /**
     * The routine SDK initialised with the app's own key, as the consent screen hands it over, with
     * its endpoints at the stand-in, which checks uploads with the key's HMAC; gives the key's config.
     */
    public static app.apikey.AppConfig initWithTheAppsKey(Application application, SpeedTestStandIn server)
            throws InterruptedException {
        application.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                .putString("endpoint_override", server.baseUrl()).commit();
        DisplayUtils.initDataCollection(application, false);
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end
                && app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE).hmac == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.apikey.AppConfig config = app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE);
        server.hmacKey = config.hmac;
        return config;
    }

    @Test
    public void aSurveyIsStoredAndSentSigned() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppContext.appContext = application;
        SpeedTestStandIn server = SpeedTestStandIn.start();
        try {
            // collection switched on at full speed, as the SDK's state job stores it
            DeviceInfo.getInstance().setRunSpeed(2);
            initWithTheAppsKey(application, server);

            SurveyService service = Robolectric.setupService(SurveyService.class);
            SurveyInterface.Stub.asInterface(service.onBind(null))
                    .submitSurvey("com.example.video", "PlayerActivity", "bad", "  stalls  ", 2);

            long end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end && server.received.isEmpty()) {
                Thread.sleep(100);
            }
            assertEquals(1, server.received.size());
            String upload = server.received.get(0);
            assertTrue(upload, upload.startsWith("/android/v3/report\n"));
            assertTrue(upload, upload.contains("com.example.video") && upload.contains("stalls"));
        } finally {
            server.stop();
        }
    }
}
