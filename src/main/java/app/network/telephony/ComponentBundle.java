/*
 * Immutable holder that passes settings, schedule config, executors, a logger and version info
 * around together. Go by the field types: telephonyInfo holds the Logger, bandwidth holds the
 * VersionInfo and monitor holds the ScheduleConfig.
 */
package app.network.telephony;

import app.config.ScheduleConfig;
import app.core.VersionInfo;
import app.storage.SettingsStore;
import app.core.logging.Logger;

public final class ComponentBundle {



    public ComponentBundle(SettingsStore settingsStore, ScheduleConfig scheduleConfig, ExecutorBundle executorBundle, Logger logger, VersionInfo sdkInfo) {
        this.settings = settingsStore;
        this.monitor = scheduleConfig;
        this.executors = executorBundle;
        this.telephonyInfo = logger;
        this.bandwidth = sdkInfo;

    }
    public final SettingsStore settings;
    public final ScheduleConfig monitor;
    public final ExecutorBundle executors;
    public final Logger telephonyInfo;
    public final VersionInfo bandwidth;

}
