/*
 * Runs as a Runnable that first refreshes the remote configuration and then does its own work. A
 * fetch request is built from stored settings, operator codes and device info, and passed to the
 * shared downloader. When the fetch reports 1, the schedule is re-applied at the device's current
 * run speed. The subclass's execute() then runs.
 */
package app.routine.scheduler;

import android.content.Context;

import app.config2.AppConfig;
import app.config2.ConfigFetcher;
import app.config2.ConfigDownloader;
import app.config2.OperatorCodes;
import d.c.a.n.device.DeviceInfo;
import app.telemetry.storage.IpPreferences;

public abstract class ContextTask implements Runnable {

    public Context context;

    public ContextTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        IpPreferences prefUtil = IpPreferences.AppContextProvider.INSTANCE;
        ConfigFetcher request = new ConfigFetcher(context, app.apikey.AppConfig.load(prefUtil), new OperatorCodes(), DeviceInfo.getInstance());
        // status 1 means a new configuration was loaded
        if (ConfigDownloader.Holder.instance.fetchInternal(context, request, AppConfig.getInstance(), IpPreferences.AppContextProvider.INSTANCE).value == 1) {
            // The run speed is read only after the fetch, so applyState gets whatever level is
            // stored by then. Values 1 to 4 reschedule routines, 0 stops everything, and -1 only
            // marks collection disabled.
            int runSpeed = DeviceInfo.getInstance().getRunSpeed();
            ScheduleManager.InstanceHolder.instance.applyState(runSpeed);
        }
        // execute runs whatever the fetch returned, so an unchanged or failed fetch still lets the
        // subclass do its work.
        execute();
    }

    public abstract void execute();
}
