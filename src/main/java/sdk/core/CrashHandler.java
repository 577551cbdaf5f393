package sdk.core;

import android.os.Process;

import io.sentry.Sentry;

import app.config2.AppConfig;

/**
 * Installs a process-wide handler for uncaught exceptions on every thread.
 */
public class CrashHandler {
    public static CrashHandler instance;

    public CrashHandler(SentryInitializer sentryInitializer) {
        Process.myPid();
        // Reports uncaught exceptions to Sentry when enabled in the background config
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override public void uncaughtException(Thread thread, Throwable ex) {
                Process.myPid();
                String message = "report() called with: e = [" + ex + "]";
                if (AppConfig.getInstance().config.backgroundConfig.getBooleanOr("crashreporter_enabled", false)) {
                    Sentry.capture(ex);
                }
                System.exit(2); // kill off the crashed app
            }
        });
    }
}
