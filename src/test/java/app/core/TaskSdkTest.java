package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.raltatia.sdk.data.task.TaskSdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.control.MainSdkController;
import app.task.dispatch.TaskDispatcher;
import app.task.scheduler.Task;

/**
 * The task SDK from the app's start: MainSdkController hands the API key to the SDK service, and
 * the SDK service stores the bundled tasks and runs them once consent is given.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSdkTest {

    private static void drain(AppSdk sdk) throws InterruptedException {
        // commands dispatch further commands onto the same executor, so drain it a few times
        for (int i = 0; i < 3; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            sdk.getExecutor().execute(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
    }

    private static Bundle bundle(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("EXECUTION_TYPE", type);
        return bundle;
    }

    /** Start in the main process sends INITIALISE_SDK (with the key) and ENABLE_SDK. */
    @Test
    public void startSendsInitialiseAndEnableToTheSdkService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TaskDispatcher.setActive(null);
        Application previous = AppSdk.instance.getApplication();
        AppSdk.instance.setApplication(null);
        AppSdk.instance.init(app);
        AppSdk.instance.sdkSettings().setSdkEnabled(false);
        ActivityManager.RunningAppProcessInfo main =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(main));

        // what the app's own start sent before this call is not part of this check
        Shadows.shadowOf(android.os.Looper.getMainLooper()).runToEndOfTasks();
        drain(AppSdk.instance);
        while (Shadows.shadowOf(app).getNextStartedService() != null) { }
        new MainSdkController(app).start();

        Intent first = Shadows.shadowOf(app).getNextStartedService();
        assertNotNull(first);
        assertEquals(TaskSdkService.class.getName(), first.getComponent().getClassName());
        assertEquals("INITIALISE_SDK", first.getStringExtra("EXECUTION_TYPE"));
        assertTrue(first.getStringExtra("API_KEY").length() > 0);
        Intent second = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("ENABLE_SDK", second.getStringExtra("EXECUTION_TYPE"));
        assertTrue(AppSdk.instance.sdkSettings().isSdkEnabled());
        // the locator's components keep the application they were built with
        AppSdk.instance.setApplication(previous);
    }

    /** Enabling stores the bundled tasks; consent lets a triggered task run; revoking stops. */
    @Test
    public void enableStoresBundledTasksAndConsentRunsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSdk sdk = AppSdk.instance;
        sdk.init(app);
        Robolectric.buildService(TaskSdkService.class).create();
        sdk.collectionSettings().setEnabled(true);
        sdk.getSettingsStore().release();

        TaskDispatcher.dispatch(app, bundle("ENABLE_SDK"));
        drain(sdk);

        assertNotNull(sdk.getJobDao().findByName("core-screen-on"));
        assertNotNull(sdk.getJobDao().findByName("speed-power-connected"));
        assertEquals(0, sdk.getJobDao().findByName("core-screen-on").schedule.currentExecutionCount);

        Bundle consent = bundle("SET_CONSENT");
        consent.putBoolean("CONSENT_GIVEN", true);
        TaskDispatcher.dispatch(app, consent);
        long deadline = System.currentTimeMillis() + 10000;
        Task task = sdk.getJobDao().findByName("core-screen-on");
        while (task.schedule.currentExecutionCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            task = sdk.getJobDao().findByName("core-screen-on");
        }
        // the screen is on: the task ran and was rescheduled; the charger is not connected
        assertEquals(1, task.schedule.currentExecutionCount);
        assertEquals(0, sdk.getJobDao().findByName("speed-power-connected").schedule.currentExecutionCount);
        assertTrue(sdk.toggle().isEnabled());

        consent.putBoolean("CONSENT_GIVEN", false);
        TaskDispatcher.dispatch(app, consent);
        drain(sdk);
        assertTrue(!sdk.toggle().isEnabled());
    }
}
