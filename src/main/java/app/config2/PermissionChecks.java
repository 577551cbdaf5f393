package app.config2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What a manual speed test needs before it starts: the network-state permission and the test
 * servers of a downloaded config.
 */
public final class PermissionChecks {

    public static final class Holder {
        public static final PermissionChecks INSTANCE = new PermissionChecks();
    }

    public CheckResult check(Context context, AppConfig config) {
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return new CheckResult(CheckResult.ERROR_NO_NETWORK_PERMISSION);
        }
        if (config.testSettings.pingHosts.isEmpty() || config.testSettings.downloadServers.isEmpty()
                || config.testSettings.uploadServers.isEmpty()) {
            return new CheckResult(CheckResult.ERROR_NO_TEST_SERVERS);
        }
        return new CheckResult(CheckResult.ERROR_NONE);
    }
}
