package app.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.model.ApiSecret;
import app.crypto.AesCipher;
import app.crypto.Base64Codec;
import app.crypto.KeyDeriver;
import app.crypto.TokenValidator;
import stubs.SentryStandIn;

/** With the "sentry_dsn" setting, the SDK's crash reporter sends exceptions to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    @Test
    public void reporterSendsExceptionsToTheConfiguredDsn() throws Exception {
        SentryStandIn standIn = SentryStandIn.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppSdk.instance.init(app);
            AppSdk.instance.getContext().getSharedPreferences("raltatia_sdk_settings", Context.MODE_PRIVATE).edit()
                    .putString("sentry_dsn", standIn.dsn()).commit();
            Base64Codec codec = new Base64Codec();
            String key = new TokenValidator(codec, new AesCipher(codec, new KeyDeriver(codec)))
                    .encode(new ApiSecret("h", "client", "s", "c", "", "", ""));

            AppSdk.instance.getCrashReporter().init(key);
            AppSdk.instance.getCrashReporter().exception(new IllegalStateException("test crash"));

            String event = standIn.awaitEvent(10000);
            assertNotNull(event);
            assertTrue(event.startsWith("/api/1/store/"));
        } finally {
            standIn.stop();
        }
    }
}
