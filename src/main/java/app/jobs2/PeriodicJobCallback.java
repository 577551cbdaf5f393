/*
 * Decides whether two Bundles count as equal by delegating to PeriodicJobService.bundlesMatch. The
 * lint suppression silences API-level warnings on the class.
 */
package app.jobs2;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.jobs.BundleMatcher;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

@SuppressLint("NewApi")
public class PeriodicJobCallback implements BundleMatcher {
    @Override
    public boolean matches(Bundle first, Bundle second) {
        return PeriodicJobService.bundlesMatch(first, second);
    }
}
