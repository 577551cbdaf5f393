package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.secrets.SdkInitialiser;

/** Preparing the SDK takes over the legacy SDK's device id once and writes runSpeed back. */
// A plain application: the app's own start would take the migration over before the legacy values are set.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyMigrationTest {
    @Test
    public void prepareMigratesLegacyDeviceIdOnce() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppSdk.instance.init(app);
        // the locator keeps the first application of the test run
        Context context = AppSdk.instance.getContext();
        // commands that earlier app starts left on the SDK's executor finish first
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AppSdk.instance.getExecutor().execute(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
        AppSdk.instance.getKeyValueStore().store("sdk_migrated", false);
        context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                .putString("DEVICE_ID_TIME", "1600000000000123456").commit();

        SdkInitialiser.prepare(app);

        assertEquals("1600000000000123456", AppSdk.instance.getKeyValueStore().getString("DEVICE_ID_TIME", null));
        assertTrue(-1 != context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).getInt("runSpeed", -1));
        assertTrue(AppSdk.instance.getKeyValueStore().getBoolean("sdk_migrated", false));
    }
}
