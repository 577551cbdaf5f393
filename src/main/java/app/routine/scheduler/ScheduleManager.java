/*
 * Turns the downloaded background configuration into collection routines and hands each one to the
 * shared RoutineManager. applyState is the entry point: state 0 calls stopAll, states 1 to 4 set
 * run speed 2 and call scheduleRoutines with the core delay and period, and every state then
 * writes the data-collection-enabled preference. scheduleRoutines first decides whether this app
 * may collect when other collector apps are present. It then goes through the feature flags one by
 * one, either submitting a routine or removing the old one, and always ends with the daily routine
 * and a refresh event. The config snapshot is cached in tracker and reloaded on each applyState.
 */
package app.routine.scheduler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;
import com.raltatia.datacollection.sending.SendingCoreReceiver;
import com.raltatia.datacollection.sending.SendingCoreService;

import app.config2.AppConfig;
import app.config2.AppSettings;
import app.model.pair.EventPair;
import app.measurement.PingTask;
import app.measurement.SpeedTest;
import app.measurement.VideoTest;
import d.c.a.n.device.DeviceInfo;
import d.c.a.n.reflection.ReflectionTask;
import sdk.collection.core.measurement.scan.DailyTask;
import app.cell.scan.DownloadTask;
import d.c.a.n.udptest.UdpTestInstruction;
import schedule.ConnectionMonitor;
import schedule.DelayedSchedule;
import schedule.OneShotSchedule;
import schedule.PeriodicSchedule;
import app.jobs2.AlarmDatabase;
import app.report.SendingEligibility;
import app.telemetry.storage.DeviceState;
import app.telemetry.storage.IpPreferences;
import sdk.common.internal.helper.DebugLog;
import app.util2.AppContext;

import org.json.JSONObject;

/**
 * <p/>
 * Schedules the data collection routines according to the configuration.
 */
public class ScheduleManager {

    /**
     * Cached config snapshot: loaded lazily by getTracker and replaced at the start of every
     * applyState.
     */
    public AppSettings tracker;
    public RoutineManager routineQueue = RoutineManager.Holder.instance;
    /**
     * A single SpeedTest instance is reused as the measurement for the periodic cell, one-shot and
     * wifi speed routines.
     */
    public SpeedTest defaultMeasurement;
    public IpPreferences preferences = IpPreferences.AppContextProvider.INSTANCE;
    public DeviceInfo config = DeviceInfo.getInstance();

    private ScheduleManager() {
        this.defaultMeasurement = new SpeedTest();
    }

    public final AppSettings getTracker() {
        if (tracker == null) {
            tracker = AppConfig.getInstance().config;
        }
        return tracker;
    }

    /**
     * Same flag that gates the cell routine in scheduleRoutines; it reads false when the key is
     * absent.
     */
    public final boolean isCoreEnabled() {
        return getTracker().backgroundConfig.getBooleanOr("core_enabled", false);
    }

    public void applyState(int newState) {
        tracker = AppConfig.getInstance().config;
        long tid = Thread.currentThread().getId();
        Looper l1 = Looper.myLooper();
        Looper l2 = Looper.getMainLooper();

        // start ends false only for -1 and 0. Any other value, including ones outside 1 to 4,
        // stores the preference as true without scheduling anything.
        boolean start = true;
        switch (newState) {
            case -1:
                start = false;
                break;
            case 0:
                stopAll();
                start = false;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                try {
                    // Run speed is set to 2 whichever of 1 to 4 was passed.
                    config.setRunSpeed(2);
                    JSONObject jsonData = getTracker().backgroundConfig.json;
                    // getInt throws when the key is missing or not numeric, and the empty catch
                    // keeps the default. So an empty config gives a 1000 ms delay and a 15000 ms
                    // period.
                    int routineStart = 1000;
                    try {
                        routineStart = jsonData.getInt("core_delay_standard");
                    } catch (Exception e) {
                    }
                    int routinePeriod = 15000;
                    try {
                        routinePeriod = jsonData.getInt("core_period_standard");
                    } catch (Exception e) {
                    }
                    // Any exception from scheduling is swallowed, so the preference below is still
                    // written as true.
                    scheduleRoutines(routineStart, routinePeriod);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        preferences.getPreferences().edit().putBoolean("pref_data_collection_enabled", start).apply();
    }

    /**
     * Builds a periodic routine under the given name that runs a DownloadTask. It fires on boot
     * plus screen-on, call-ended, wifi-disconnected and intensive-transfer-off, and is interrupted
     * by screen-off. It is called only when core collection is off, to give a cell test a
     * companion routine with the same timing.
     */
    public final void scheduleRoutine(String routineName, int routineStart, int routinePeriod) {
        DownloadTask locationTask = new DownloadTask();
        DelayedSchedule schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, routineStart, routinePeriod);
        schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.SCREEN_ON);
        schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.CALL_ENDED);
        schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.WIFI_DISCONNECTED);
        schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_OFF);

        Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
        builder.name = routineName;
        builder.measurement = locationTask;
        builder.schedule = schedule;
        builder.interrupters.add(EventPair.forEvent(ConnectionMonitor.ConnectionTrigger.SCREEN_OFF));
        // Unlike every other routine built in this class, this one has save set to false.
        builder.save = false;
        Routine routine = builder.build();

        routineQueue.onResult(routine);
    }

    public void scheduleRoutines(int routineStart, int routinePeriod) {
        long tid = Thread.currentThread().getId();
        Looper l1 = Looper.myLooper();
        Looper l2 = Looper.getMainLooper();

        // These five names are passed to onRoutineStarted before any check, so it happens even
        // when this app then stops. The core-disabled branch below repeats the calls with "cells"
        // in place of "in_call".
        routineQueue.onRoutineStarted("screen_session");
        routineQueue.onRoutineStarted("calls");
        routineQueue.onRoutineStarted("power_session");
        routineQueue.onRoutineStarted("wifi");
        routineQueue.onRoutineStarted("in_call");

        //make sure we do not run if some clones are running
        Context context = AppContext.appContext;
        String preferredCollector = null;
        boolean canRun;
        // Without an application context, canRun stays false and everything is stopped.
        if (context != null) {
            String packageName = context.getApplicationInfo().packageName;
            // The first hard-coded package skips the collector check and always runs; every other
            // package competes with the known and discovered collectors.
            if (!packageName.equals("com.staircase3.raltatia")) {
                PackageManager packageManager = context.getPackageManager();
                boolean wifiAppInstalled = config.isPackageInstalled("com.raltatia.wifi", packageManager);
                boolean mainAppInstalled = config.isPackageInstalled("com.staircase3.raltatia", packageManager);
                boolean speedAppInstalled = config.isPackageInstalled("meteor.test.and.grade.internet.connection.speed", packageManager);
                // Any app with a receiver for the collector intent counts as present. The three
                // known packages set their flags, and every other package competes for
                // preferredCollector.
                for (ResolveInfo info : packageManager.queryBroadcastReceivers(new Intent("com.raltatia.IS_DATA_COLLECTOR",
                        null), 0)) {
                    String collectorPackage = info.activityInfo.packageName;
                    switch (collectorPackage) {
                        case "com.staircase3.raltatia":
                            mainAppInstalled = true;
                            break;
                        case "com.raltatia.wifi":
                            wifiAppInstalled = true;
                            break;
                        case "meteor.test.and.grade.internet.connection.speed":
                            speedAppInstalled = true;
                            break;
                        default:
                            //the alphabetically first of the other collectors is preferred
                            if (preferredCollector == null) {
                                preferredCollector = collectorPackage;
                            }
                            // compareTo <= 0 keeps the lexicographically smallest name: receivers
                            // from "b.x" then "a.y" leave "a.y".
                            if (collectorPackage.compareTo(preferredCollector) <= 0) {
                                preferredCollector = collectorPackage;
                            }
                            break;
                    }
                }
                // Priority is the first package, then the wifi package, then the speed package,
                // then the smallest other collector. If the first package is present this app
                // stops. Otherwise the wifi package runs, and any other app stops if the wifi
                // package is present; the same then holds for the speed package. Any remaining app
                // runs only if its own name equals preferredCollector, which is never true when no
                // other collector was found.
                canRun = !(mainAppInstalled || !packageName.equals("com.raltatia.wifi") && (wifiAppInstalled
                        || !packageName.equals("meteor.test.and.grade.internet.connection.speed")
                        && (speedAppInstalled || !packageName.equals(preferredCollector))));
            } else {
                canRun = true;
            }
        } else {
            canRun = false;
        }
        // A losing app calls stopAll before returning, so its earlier routines and stored alarms
        // are also cleared.
        if (!canRun) {
            stopAll();
            return;
        }

        // Cell Data Session
        if (getTracker().backgroundConfig.getBooleanOr("core_enabled", false)) {
            PingTask cellsTask = new PingTask();
            // The cells routine starts on screen-on, uses the core delay and period passed from
            // applyState, and is interrupted by screen-off.
            PeriodicSchedule schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.SCREEN_ON, routineStart, routinePeriod);
            Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
            builder.name = "cells";
            builder.measurement = cellsTask;
            builder.schedule = schedule;
            builder.interrupters.add(EventPair.forEvent(ConnectionMonitor.ConnectionTrigger.SCREEN_OFF));
            Routine routine = builder.build();

            //Also schedule the "first" sending if it's the first time and the proper parameter is defined
            routineQueue.onResult(routine);
            JSONObject jsonData = getTracker().backgroundConfig.json;
            // -1 means the first send is not scheduled. It is scheduled only for a positive
            // configured delay and only while the stored flag says the first core reading has not
            // been sent.
            long firstSendingTime = -1L;
            try {
                firstSendingTime = jsonData.getLong("core_first_sending_delay_ms");
            } catch (Exception e) {
            }

            if (firstSendingTime > 0 && !AppContext.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).getBoolean("is_first_core_reading_sent", false)) {
                // Whether the first send is scheduled through the service or through the broadcast
                // receiver depends on DeviceState.isServiceSupported.
                if (DeviceState.isServiceSupported()) {
                    SendingCoreService.schedule(AppContext.appContext, firstSendingTime);
                } else {
                    SendingCoreReceiver.schedule(AppContext.appContext, firstSendingTime);
                }
            }
        } else {
            routineQueue.onRoutineStarted("screen_session");
            routineQueue.onRoutineStarted("calls");
            routineQueue.onRoutineStarted("power_session");
            routineQueue.onRoutineStarted("cells");
            routineQueue.onRoutineStarted("wifi");
        }


        // Cell Speed Tests
        if (getTracker().backgroundConfig.getBooleanOr("speed_cell_enabled", false)) {
            // Defaults are an 86400000 ms (one day) delay and a 432000000 ms (five day) period,
            // each kept when its key cannot be read as an int.
            int speedCellStart = 86400000;
            try {
                speedCellStart = getTracker().backgroundConfig.json.getInt("speed_cell_delay");
            } catch (Exception e) {
            }
            int speedCellPeriod = 432000000;
            try {
                speedCellPeriod = getTracker().backgroundConfig.json.getInt("speed_cell_period");
            } catch (Exception e) {
            }
            DelayedSchedule schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, speedCellStart, speedCellPeriod);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.SCREEN_ON);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.CALL_ENDED);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.WIFI_DISCONNECTED);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.HAS_RECENT_LOCATION);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_OFF);

            // With core collection off, the speed routine gets a companion location routine with
            // the same delay and period. With it on, the core routine already runs, so any
            // leftover location routine is removed.
            if (!isCoreEnabled()) {
                scheduleRoutine("location", speedCellStart, speedCellPeriod);
            } else {
                //remove the previous routine.
                DebugLog.removeRoutine(routineQueue, "location", "location");
            }
            Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
            builder.name = "speeds";
            builder.measurement = defaultMeasurement;
            builder.schedule = schedule;
            // No interrupters are added, so unlike the cells routine this one is not cut off by
            // screen-off.
            Routine routine = builder.build();

            routineQueue.onResult(routine);
        } else {
            //no need to run speedtest and require location
            DebugLog.removeRoutine(routineQueue, "speeds", "speeds");
            routineQueue.onRoutineStarted("location");
            PeriodicReceiver.InstanceHolder.instance.cancelAlarm("location");
        }


        //One shot Tests
        if (getTracker().backgroundConfig.getBooleanOr("speed_oneshot_enabled", false)) {
            // Both values default to 20000 ms, and the long changes only when the int read
            // succeeds. A configured delay of 0 or less means no one-shot routine is submitted.
            int speedTestStart = 20000;
            long speedTestStartMs = 20000;
            try {
                speedTestStart = getTracker().backgroundConfig.json.getInt("speed_oneshot_delay_ms");
                speedTestStartMs = speedTestStart;
            } catch (Exception e) {
            }
            if (speedTestStartMs > 0) {
                DelayedSchedule schedule = new OneShotSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, speedTestStartMs);
                schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.SCREEN_ON);
                schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.CALL_ENDED);
                schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.WIFI_DISCONNECTED);
                schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.HAS_RECENT_LOCATION);
                schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_OFF);

                Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
                builder.name = "speeds_oneshot";
                builder.measurement = defaultMeasurement;
                builder.schedule = schedule;
                Routine routine = builder.build();
                routineQueue.onResult(routine);
            }
        } else {
            // The one-shot alarm is cancelled by an Intent for OneShotReceiver rather than by
            // routine name.
            routineQueue.onRoutineStarted("speeds_oneshot");
            OneShotReceiver.getInstance().cancelAlarm(new Intent(AppContext.appContext, OneShotReceiver.class));
        }


        // Wifi Speed Tests
        if (getTracker().backgroundConfig.getBooleanOr("speed_wifi_enabled", false)) {
            // Both delay and period default to 432000000 ms (five days). Wifi routines fire on
            // wifi-connected instead of call-ended, wifi-disconnected and recent-location, and
            // never get a location routine.
            int speedWifiStart = 432000000;
            try {
                speedWifiStart = getTracker().backgroundConfig.json.getInt("speed_wifi_delay");
            } catch (Exception e) {
            }
            int speedWifiPeriod = 432000000;
            try {
                speedWifiPeriod = getTracker().backgroundConfig.json.getInt("speed_wifi_period");
            } catch (Exception e) {
            }
            DelayedSchedule schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, speedWifiStart, speedWifiPeriod);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.SCREEN_ON);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.WIFI_CONNECTED);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_OFF);

            Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
            builder.name = "speeds_wifi";
            builder.measurement = defaultMeasurement;
            builder.schedule = schedule;
            Routine routine = builder.build();

            routineQueue.onResult(routine);
        } else {
            DebugLog.removeRoutine(routineQueue, "speeds_wifi", "speeds_wifi");
        }


        // Cell UDP Tests
        if (getTracker().backgroundConfig.getBooleanOr("udp_cell_enabled", false)) {
            // Defaults are a 600000 ms (ten minute) delay and a 10800000 ms (three hour) period.
            // The location pairing below follows the same rule as the cell speed tests.
            UdpTestInstruction udpTest = new UdpTestInstruction();
            int udpCellStart = 600000;
            try {
                udpCellStart = getTracker().backgroundConfig.json.getInt("udp_cell_delay");
            } catch (Exception e) {
            }
            int udpCellPeriod = 10800000;
            try {
                udpCellPeriod = getTracker().backgroundConfig.json.getInt("udp_cell_period");
            } catch (Exception e) {
            }
            DelayedSchedule schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, udpCellStart, udpCellPeriod);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.SCREEN_ON);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.CALL_ENDED);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.WIFI_DISCONNECTED);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.HAS_RECENT_LOCATION);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_OFF);

            if (!isCoreEnabled()) {
                scheduleRoutine("location_udp", udpCellStart, udpCellPeriod);
            } else {
                //remove the previous routine.
                DebugLog.removeRoutine(routineQueue, "location_udp", "location_udp");
            }
            Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
            builder.name = "udp";
            builder.measurement = udpTest;
            builder.schedule = schedule;
            Routine routine = builder.build();

            routineQueue.onResult(routine);
        } else {
            //remove the previous routine.
            DebugLog.removeRoutine(routineQueue, "udp", "udp");
            routineQueue.onRoutineStarted("location_udp");
            PeriodicReceiver.InstanceHolder.instance.cancelAlarm("location_udp");
        }


        // Wifi UDP Tests
        if (getTracker().backgroundConfig.getBooleanOr("udp_wifi_enabled", false)) {
            // Defaults are a 1200000 ms (twenty minute) delay and a 43200000 ms (twelve hour)
            // period.
            int udpWifiStart = 1200000;
            try {
                udpWifiStart = getTracker().backgroundConfig.json.getInt("udp_wifi_delay");
            } catch (Exception e) {
            }
            int udpWifiPeriod = 43200000;
            try {
                udpWifiPeriod = getTracker().backgroundConfig.json.getInt("udp_wifi_period");
            } catch (Exception e) {
            }
            DelayedSchedule schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, udpWifiStart, udpWifiPeriod);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.SCREEN_ON);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.WIFI_CONNECTED);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_OFF);


            UdpTestInstruction udpTest = new UdpTestInstruction();
            Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
            builder.name = "udp_wifi";
            builder.measurement = udpTest;
            builder.schedule = schedule;
            Routine routine = builder.build();

            routineQueue.onResult(routine);
        } else {
            DebugLog.removeRoutine(routineQueue, "udp_wifi", "udp_wifi");
        }


        // Cell Video Tests
        if (getTracker().backgroundConfig.getBooleanOr("video_cell_enabled", false)) {
            // Defaults are a 900000 ms (fifteen minute) delay and a 432000000 ms (five day)
            // period.
            int videoCellStart = 900000;
            try {
                videoCellStart = getTracker().backgroundConfig.json.getInt("video_cell_delay");
            } catch (Exception e) {
            }
            int videoCellPeriod = 432000000;
            try {
                videoCellPeriod = getTracker().backgroundConfig.json.getInt("video_cell_period");
            } catch (Exception e) {
            }
            DelayedSchedule schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, videoCellStart, videoCellPeriod);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.SCREEN_ON);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.CALL_ENDED);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.WIFI_DISCONNECTED);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.HAS_RECENT_LOCATION);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_OFF);

            // Same location pairing as the other cell tests: a location routine when core
            // collection is off, removal when it is on.
            if (!isCoreEnabled()) {
                scheduleRoutine("location_video", videoCellStart, videoCellPeriod);
            } else {
                //remove the previous routine.
                DebugLog.removeRoutine(routineQueue, "location_video", "location_video");
            }
            VideoTest videoTest = new VideoTest();
            Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
            builder.name = "video";
            builder.measurement = videoTest;
            builder.schedule = schedule;
            Routine routine = builder.build();

            routineQueue.onResult(routine);
        } else {
            DebugLog.removeRoutine(routineQueue, "video", "video");
            routineQueue.onRoutineStarted("location_video");
            PeriodicReceiver.InstanceHolder.instance.cancelAlarm("location_video");
        }


        // Wifi Video Tests
        if (getTracker().backgroundConfig.getBooleanOr("video_wifi_enabled", false)) {
            // Defaults are an 86400000 ms (one day) delay and a 432000000 ms (five day) period.
            int videoWifiStart = 86400000;
            try {
                videoWifiStart = getTracker().backgroundConfig.json.getInt("video_wifi_delay");
            } catch (Exception e) {
            }
            int videoWifiPeriod = 432000000;
            try {
                videoWifiPeriod = getTracker().backgroundConfig.json.getInt("video_wifi_period");
            } catch (Exception e) {
            }
            DelayedSchedule schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, videoWifiStart, videoWifiPeriod);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.SCREEN_ON);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.WIFI_CONNECTED);
            schedule.eventList.add(ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_OFF);

            VideoTest videoTest = new VideoTest();
            Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
            builder.name = "video_wifi";
            builder.measurement = videoTest;
            builder.schedule = schedule;
            Routine routine = builder.build();

            routineQueue.onResult(routine);
        } else {
            DebugLog.removeRoutine(routineQueue, "video_wifi", "video_wifi");
        }


        //Reflection Tests
        //Check if reflection is enable by config and available on the build
        boolean reflectionEnabled = getTracker().backgroundConfig.getBooleanOr("reflection_enabled", false);

        // The flag takes effect only if the reflection config class can be loaded at runtime; when
        // it can't, the routine is removed just as if the flag were off.
        if (reflectionEnabled) {
            try {
                Class.forName("com.raltatia.reflection.ReflectionConfig");
            } catch (ClassNotFoundException ex) {
                reflectionEnabled = false;
            }
        }
        if (reflectionEnabled) {
            // Defaults are 3600000 ms (one hour) and 2678400000 ms (31 days). The period exceeds
            // the int range, so these keys are read with getLong.
            long reflectionStart = 3600000L;
            try {
                reflectionStart = getTracker().backgroundConfig.json.getLong("reflection_delay");
            } catch (Exception e) {
            }
            long reflectionPeriod = 2678400000L;
            try {
                reflectionPeriod = getTracker().backgroundConfig.json.getLong("reflection_period");
            } catch (Exception e) {
            }

            // Only the boot trigger is set and no interrupters are added to this routine.
            PeriodicSchedule schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, reflectionStart, reflectionPeriod);
            ReflectionTask reflectionTest = new ReflectionTask();
            Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
            builder.name = "reflection";
            builder.measurement = reflectionTest;
            builder.schedule = schedule;
            Routine routine = builder.build();

            routineQueue.onResult(routine);
        } else {
            DebugLog.removeRoutine(routineQueue, "reflection", "reflection");
        }


        // The daily routine is submitted whatever the flags say. Its first run waits the delay
        // SendingEligibility returns for the current time, and it then repeats every 86400000 ms
        // (one day).
        long firstDelay = SendingEligibility.delayUntilNextSend(System.currentTimeMillis());
        DailyTask task = new DailyTask();
        Routine.RoutineBuilder builder = new Routine.RoutineBuilder();
        builder.name = "daily";
        builder.schedule = new PeriodicSchedule(ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT, firstDelay, 86400000L);
        builder.measurement = task;
        Routine report = builder.build();
        routineQueue.onResult(report);
        // The refresh event goes out last, after every routine above has been submitted or
        // removed.
        routineQueue.onEventDispatched(ConnectionMonitor.ConnectionTrigger.REFRESH_BASE_ROUTINES, null);
    }


    /**
     * Sets run speed 0 and calls stop, cancel and finish on the manager in that order. It then
     * deletes every row of the alarms table and sets the stored config_download_time to 0. An
     * exception at any step silently skips the steps after it.
     */
    public void stopAll() {
        try {
            //Switch to level 0
            config.setRunSpeed(0);
            routineQueue.onStop();
            routineQueue.onCancel();
            routineQueue.onFinished();

            //remove the stored alarms
            AlarmDatabase.getInstance();
            AlarmDatabase.database.delete("alarms", null, null);

            SharedPreferences sharedPreferences =
                    AppContext.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("config_download_time", 0L).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Eager singleton, created when the holder class is first loaded.
     */
    public static final class InstanceHolder {

        public static ScheduleManager instance;

        static {
            instance = new ScheduleManager();
        }
    }
}
