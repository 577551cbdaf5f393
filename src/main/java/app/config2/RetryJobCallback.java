/*
 * Lets the retry job's bundle comparison serve as a BundleMatcher by delegating to
 * RemoteConfigRetryJobService.bundlesMatch.
 */
package app.config2;

import android.os.Bundle;

import app.jobs.BundleMatcher;
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService;

public class RetryJobCallback implements BundleMatcher {
    @Override
    public boolean matches(Bundle bundle, Bundle serviceBundle) {
        return RemoteConfigRetryJobService.bundlesMatch(bundle,serviceBundle);
    }
}
