package scheduler;

import android.os.Handler;
import android.os.SystemClock;

import app.config.model.DeviceLocation;
import app.config.model.LocationConfig;
import app.location.LocationFilter;
import app.placeholder2.EmptyPlaceholder;
import app.storage.SettingsStore;
import app.storage.JobController;
import app.storage.TimestampFormatter;

/**
 * Checks whether a location fix is still fresh and holds the callback to notify when it is not.
 */

public final class TimeoutChecker implements LocationFilter {

    /**
     * Null until assigned. TimeoutRunnable skips notification while it is null.
     */
    public JobController.CompletionCallback listener;

    public final TimestampFormatter clock;
    public final SettingsStore taskConfig;
    public final EmptyPlaceholder logger;

    public Handler handler;

    public TimeoutChecker(
            TimestampFormatter clock,
            SettingsStore taskConfig,
            EmptyPlaceholder logger
    ) {
        this.clock = clock;
        this.taskConfig = taskConfig;
        this.logger = logger;
    }

    public final LocationConfig getConfig() {
        return this.taskConfig
                .getState()
                .locationConfig;
    }

    /**
     * Returns true if a valid location fix is available and its age is less than
     * the configured freshness time
     */
    public boolean isFresh(
            DeviceLocation task) {
        boolean isFresh = false;

        // Without a fix the age is meaningless, so the result is false before any clock is read.
        if (!task.isLocated()) {
            return false;
        }

        // Fresh, if elapsed milliseconds less than max location age
        long maxLocationAgeInMillis = this.getConfig().freshnessTimeInMillis;
        long elapsedRealTimeInMillis = task.elapsedRealTimeMillis;
        // The fix time is compared with SystemClock.elapsedRealtime(), so it must come from that
        // same clock. Example: a fix at 10,000 ms, now 14,000 ms and a limit of 5,000 ms give an
        // age of 4,000, which is fresh. An age of exactly 5,000 is stale.
        isFresh = (SystemClock.elapsedRealtime() - elapsedRealTimeInMillis)
                < maxLocationAgeInMillis;

        return isFresh;
    }

    /** The location triggers take a fix as valid while it is fresh. */
    @Override
    public boolean isValid(DeviceLocation location) {
        return isFresh(location);
    }
}
