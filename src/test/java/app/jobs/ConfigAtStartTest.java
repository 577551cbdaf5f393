package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.config.json.JsonConverter;
import app.config.json.ServerEndpointListJsonMapper;
import app.config.json.ServerSelectionConfigJsonMapper;
import app.config.json.SpeedTestConfigMapper;
import app.config.model.SpeedTestConfig;
import app.core.AndroidLogger;
import app.core.AppSdk;
import app.task.scheduler.Task;
import stubs.SpeedTestStandIn;

/** The bundled config-update task fetches the remote config at the start; its tasks then run on their triggers. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConfigAtStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void connect(int type) {
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private int runs(String name) {
        Task task = AppSdk.instance.getJobDao().findByName(name);
        return task == null ? -1 : task.schedule.currentExecutionCount;
    }

    /** No test sends SCHEDULE_TASK: the start (with consent) asks the stand-in, and the Wi-Fi task it serves runs when Wi-Fi connects. */
    @Test
    public void startFetchesTheConfigWhoseTaskRunsOnItsTrigger() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE);
        SpeedTestStandIn server = TaskJobsTest.startSdk(app, "[{\"name\":\"info-wifi\",\"jobs\":[\"DEVICE_INFO\"],\"schedule\":"
                + "{\"repeat_period_in_ms\":900000},\"execution_triggers\":[\"WIFI_CONNECTED\"],\"interruption_triggers\":[]}]");
        MoreTaskJobsTest.await("config not fetched", () -> server.configRequests > 0 && runs("info-wifi") >= 0);
        Thread.sleep(1500);
        assertEquals(0, runs("info-wifi"));
        connect(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        MoreTaskJobsTest.await("task did not run", () -> runs("info-wifi") == 1);
    }

    /** A speed test config without a test config is stored and read back with its own values. */
    @Test
    public void speedTestConfigWithoutTestConfigReadsBack() throws Exception {
        AndroidLogger logger = new AndroidLogger();
        SpeedTestConfigMapper mapper = new SpeedTestConfigMapper(
                new ServerSelectionConfigJsonMapper((JsonConverter) new ServerEndpointListJsonMapper(logger), logger), logger);
        SpeedTestConfig read = mapper.fromJson(mapper.toJson(mapper.fromJson(new JSONObject("{\"download_threads\":2,\"test_config\":null}"))));
        assertEquals(2, read.downloadThreads);
        assertNull(read.testConfig);
    }
}
