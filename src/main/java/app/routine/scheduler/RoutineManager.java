/*
 * Keeps a SQLite routines table and an alarms table in step with routine lifecycle callbacks, and
 * turns dispatched triggers into measurement runs. Callbacks such as onResult and onRoutineStarted
 * write or delete routine rows and then drop the in-memory maps that cache per-event and
 * per-routine queries, so the next lookup rereads the table. onEventDispatched is the main path.
 * It first decides whether to start report uploads, then handles time-based triggers, base-routine
 * refreshes, interrupt and resume events, waiting routines and event-bound measurements, and
 * finally registers the routines tied to the event. Measurements pass a duplicate check configured
 * from the background config JSON before runMeasurementNow stamps LAST_RUN and runs them; the
 * shared instance is reached through Holder.
 */
package app.routine.scheduler;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import app.util2.AppContext;
import app.cache.ClientProvider;
import app.sdk.measure.core.base.config.MeasurementProvider;
import app.model.pair.EventPair;
import app.measurement.ConfiguredMeasurement;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.device.DeviceInfo;
import d.c.a.n.task.ListenerProvider;
import telephony.monitor.PhoneMonitor;
import app.report.ResetTimerTask;
import app.report.SendingEligibility;
import app.report.SendingJob;
import app.report.UploadTask;
import app.report.SendingUtils;
import app.report.StatsDatabase;
import app.report.UploadPolicy;
import app.report.Uploader;
import schedule.ConnectionMonitor;
import schedule.DelayedSchedule;
import schedule.EventSchedule;
import schedule.OneShotSchedule;
import schedule.PeriodicSchedule;
import schedule.Routine;
import schedule.Schedule;
import schedule.TimedRoutine;
import app.jobs2.AlarmDatabase;
import app.measurement.executor.RoutineRunner;
import app.config2.AppConfig;
import app.config2.AppSettings;
import app.telemetry.storage.DeviceState;
import app.telemetry.storage.IpPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import static schedule.ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT;
import static schedule.ConnectionMonitor.ConnectionTrigger.EMPTY;
import static schedule.ConnectionMonitor.ConnectionTrigger.ONE_SHOT;
import static schedule.ConnectionMonitor.ConnectionTrigger.PERIODIC;
import static schedule.ConnectionMonitor.ConnectionTrigger.REFRESH_BASE_ROUTINES;
import static app.routine.scheduler.RoutineDatabase.Column.EVENT;
import static app.routine.scheduler.RoutineDatabase.Column.INTERRUPTED;
import static app.routine.scheduler.RoutineDatabase.Column.INTERRUPTER;
import static app.routine.scheduler.RoutineDatabase.Column.IS_WAITING;
import static app.routine.scheduler.RoutineDatabase.Column.LAST_RUN;
import static app.routine.scheduler.RoutineDatabase.Column.MEASUREMENT;
import static app.routine.scheduler.RoutineDatabase.Column.NAME;
import static app.routine.scheduler.RoutineDatabase.Column.PDC_DELAY;
import static app.routine.scheduler.RoutineDatabase.Column.PDC_PERIOD;
import static app.routine.scheduler.RoutineDatabase.Column.SAVE;
import static app.routine.scheduler.RoutineDatabase.Column.SCHEDULE;

/**
 * The RoutineManager listens for routines to be started, stopped or cancelled
 * and manages the scheduling or canceling of their measurements in response.
 */
public class RoutineManager implements RoutineCallback {

    /**
     * Per trigger, the Routine objects that runMeasurementsForEvent registers with eventRegistry.
     * It is filled lazily from the table and cleared by clearCaches and by onRoutineStarted, which
     * wipes every trigger's entry, not just the started routine's.
     */
    public final Map<ConnectionMonitor.ConnectionTrigger, List<Routine>> routinesByEvent =
            new HashMap<>();
    /**
     * Per routine name, the triggers of its rows whose IS_WAITING is 0 or more, that is, the
     * events runTimeBasedMeasurement may wait for before running the routine; filled lazily.
     */
    public final Map<String, List<ConnectionMonitor.ConnectionTrigger>> eventsByRoutine =
            new HashMap<>();
    /**
     * Per trigger, whether its rows carry an INTERRUPTER value of 1 or 0, which decides whether
     * onEventDispatched calls interruptRoutines for it.
     */
    public final Map<ConnectionMonitor.ConnectionTrigger, Boolean> eventHasInterrupters = new HashMap<>();
    /**
     * Per non-time-based trigger, the measurements bound directly to it on rows that are not
     * interrupted; built once per cache lifetime by onEventDispatched.
     */
    public final Map<ConnectionMonitor.ConnectionTrigger, List<MeasurementInstruction>> measurementsByEvent =
            new HashMap<>();
    /**
     * Per routine name, the measurements of its PERIODIC or ONE_SHOT rows. onRoutineStarted
     * removes one routine's entry, and the list is rebuilt on every call when it is empty or when
     * the routine is video or video_wifi.
     */
    public final Map<String, List<MeasurementInstruction>> cachedMeasurements =
            new HashMap<>();
    /**
     * Per trigger, whether any row for it has a non-empty IS_WAITING value; a true entry makes
     * onEventDispatched look for routines waiting on that trigger.
     */
    public final Map<ConnectionMonitor.ConnectionTrigger, Boolean> waitingByEvent =
            new HashMap<>();
    /**
     * Per measurement name, whether the alarms table holds a row of that name. Neither clearCaches
     * nor any other method here removes entries, so an answer persists for the life of the
     * instance.
     */
    public final Map<String, Boolean> alarmExistence =
            new HashMap<>();
    /**
     * Per measurement name, the wall-clock millisecond time of its last run under duplicate check
     * method 1; unlike the other caches, this is a concurrent map.
     */
    public final Map<String, Long> lastRunTimes =
            new ConcurrentHashMap<>();
    public RoutineDatabase routineDatabase = RoutineDatabase.getInstance();
    public AlarmDatabase alarmDatabase = AlarmDatabase.getInstance();
    /**
     * Receives startInstruction and cancelInstruction calls for routines. Through
     * hasMeasurementRelatedToEvent and hasMeasurementRelatedToEventName, it also decides whether
     * routines are interrupted or set waiting below.
     */
    public ConnectionMonitor eventRegistry = new ConnectionMonitor();
    public final AppConfig measurementConfig = AppConfig.getInstance();
    /**
     * A single background thread that runs each RoutineEventTask two seconds after its event, so
     * waiting routines are resumed off the dispatching thread.
     */
    private final ScheduledExecutorService eventExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * These fragments are glued into the raw SQL below. Most queries splice Column names and
     * trigger names straight into the string; a few bind values through ? placeholders.
     */
    private static final String QUERY_SELECT_FROM_ROUTINES = "select ";
    private static final String QUERY_FROM_ROUTINES = " from ";
    private static final String QUERY_WHERE = " where ";
    private static final String TABLE_ROUTINES = "routines";

    /**
     * The eventTask argument is not stored, and Holder builds the shared instance with null.
     */
    public RoutineManager(RoutineEventTask eventTask) {
    }

    @Override
    public void onRoutineList(List<String> routines) {
        // Each listed routine gets the same teardown as a single start: its registrations are
        // cancelled and its rows and cached measurements are dropped.
        for (String routine : routines) {
            onRoutineStarted(routine);
        }
    }

    @Override
    public void onStatus(int status) {
        // Status codes go straight to the ScheduleManager singleton; this class keeps no status of
        // its own.
        ScheduleManager.InstanceHolder.instance.applyState(status);
    }

    @Override
    public void onFinished() {
        // Listeners are stopped first, while the routines table still holds the rows
        // findListenerRoutines needs to find listener-based measurements. After the delete below
        // there would be none to find.
        for (MeasurementInstruction routineListenerMeasurement :
                routineDatabase.findListenerRoutines("")) {
            for (PhoneMonitor listener :
                    ((ListenerProvider) routineListenerMeasurement.measurement).getRequiredListeners()) {
                listener.stop();
            }
        }

        // Every routine row is removed. Failures of this statement and of the vacuum are
        // swallowed, so teardown continues.
        String clearRoutineTable = "delete from " + TABLE_ROUTINES;
        SQLiteDatabase database = routineDatabase.getDatabase();
        try {
            database.execSQL(clearRoutineTable);
        } catch (Exception e) {

        }

        // VACUUM rebuilds the database file to reclaim the space freed by the delete.
        String vacuum = "vacuum;";
        try {
            database.execSQL(vacuum);
        } catch (Exception e) {

        }

        // Caches are cleared only after the rows are gone, so later lookups see the empty table.
        clearCaches();

        deleteAlarmsNotIn(PERIODIC.name());
        deleteAlarmsNotIn(ONE_SHOT.name());
    }

    @Override
    public void onRoutineStarted(String routine) {
        // Registrations must be cancelled before the delete below, because loadScheduledRoutines
        // reads the routine's schedules from the very rows being removed.
        for (Routine resetRoutine : routineDatabase.loadScheduledRoutines(routine)) {
            eventRegistry.cancelInstruction(resetRoutine);
        }

        SQLiteDatabase database = routineDatabase.getDatabase();
        // The routine name is bound as a parameter, and a failing delete is ignored.
        String sql = "delete from " + TABLE_ROUTINES + QUERY_WHERE + NAME + "=?";

        try {
            database.execSQL(sql, new Object[]{routine});
        } catch (Exception e) {}

        // Only this routine's measurement cache is dropped. routinesByEvent is cleared whole
        // because any trigger's list may include the routine.
        cachedMeasurements.remove(routine);
        routinesByEvent.clear();
    }

    @Override
    @SuppressLint("NewApi")
    public void onStop() {
        ClientProvider.getInstance();
        // Below API 26 nothing is cancelled here; otherwise each pending job that AppContext
        // reports is cancelled by its id.
        if (Build.VERSION.SDK_INT >= 26) {
            JobScheduler jobScheduler =
                    AppContext.appContext.getSystemService(JobScheduler.class);
            List<JobInfo> jobInfos = AppContext.getPendingSdkJobs(jobScheduler);
            for (JobInfo jobInfo : jobInfos) {
                jobScheduler.cancel(jobInfo.getId());
            }
        }
    }

    @Override
    public void onResult(app.routine.scheduler.Routine routine) {
        SQLiteDatabase database = routineDatabase.getDatabase();
        String countSql = "select count(*)  from " + TABLE_ROUTINES + QUERY_WHERE
                + NAME.name() + " = ?;";
        // exists tells whether the routine already has rows. An existing periodic routine is
        // updated in place, while a new routine, or an existing one whose schedule is not a
        // DelayedSchedule, is rewritten from scratch in the else branch.
        boolean exists = DatabaseUtils.longForQuery(database, countSql, new String[]{routine.name}) > 0L;
        Schedule schedule;
        // An existing one-shot routine also enters this branch, but it is left unchanged apart
        // from the cache clear at the end.
        if (exists && (schedule = routine.schedule) instanceof DelayedSchedule) {
            if (schedule instanceof PeriodicSchedule) {
                PeriodicSchedule periodicSchedule = (PeriodicSchedule) schedule;
                //drop the rows of events to wait for, then update the timing of the remaining rows
                String deleteSql = "delete from " + TABLE_ROUTINES + QUERY_WHERE + NAME + " = ?"
                        + " AND " + IS_WAITING + " >= 0 ";
                // Wait-for rows (IS_WAITING 0 or more) are dropped so the new event list can
                // replace them; a failing delete is ignored.
                try {
                    routineDatabase.getDatabase().execSQL(deleteSql, new Object[]{routine.name});
                } catch (Exception e) {}
                ContentValues contentValues = new ContentValues();
                contentValues.put(PDC_DELAY.name(), periodicSchedule.delay);
                contentValues.put(PDC_PERIOD.name(), periodicSchedule.period);
                // Only rows with a positive PDC_PERIOD, the routine's periodic schedule rows, get
                // the new delay and period.
                routineDatabase.getDatabase().update(TABLE_ROUTINES, contentValues,
                        NAME.name() + "=? AND " + PDC_PERIOD + ">0", new String[]{routine.name});
                // The new wait-for events are reinserted, built from the routine's base content
                // values.
                routineDatabase.insertEventsToWaitFor2(periodicSchedule.eventList,
                        routineDatabase.toContentValues(routine));
            }
        } else {
            // The rewrite runs in one transaction that is committed only if the block reaches
            // setTransactionSuccessful. The finally block always ends it.
            SQLiteDatabase transactionDb = routineDatabase.getDatabase();
            transactionDb.beginTransaction();
            try {
            String deleteSql = "delete from " + TABLE_ROUTINES + QUERY_WHERE + NAME + " = ?;";
            try {
                routineDatabase.getDatabase().execSQL(deleteSql, new Object[]{routine.name});
            } catch (Exception e) {}
            // values holds the routine's base columns. Each row below starts from a copy of it and
            // adds only its own EVENT, SCHEDULE, INTERRUPTER or timing columns.
            ContentValues values = routineDatabase.toContentValues(routine);
            Schedule routineSchedule = routine.schedule;
            if (routineSchedule instanceof EventSchedule) {
                // Event schedules are not supported on this path. The transaction is still ended
                // by the finally block below.
                throw null;
            }
            // A delayed schedule yields one schedule row: EVENT is its trigger, SCHEDULE is
            // ONE_SHOT or PERIODIC, PDC_DELAY is set, and PDC_PERIOD is set only for periodic
            // schedules.
            if (routineSchedule instanceof DelayedSchedule) {
                DelayedSchedule delayedSchedule = (DelayedSchedule) routineSchedule;
                ContentValues scheduleValues = new ContentValues(values);
                scheduleValues.put(EVENT.name(), delayedSchedule.event.name());
                scheduleValues.put(PDC_DELAY.name(), delayedSchedule.delay);
                boolean isOneShot = delayedSchedule instanceof OneShotSchedule;
                String scheduleName = (isOneShot ? ONE_SHOT : PERIODIC).name();
                scheduleValues.put(SCHEDULE.name(), scheduleName);
                if (!isOneShot) {
                    scheduleValues.put(PDC_PERIOD.name(), ((PeriodicSchedule) delayedSchedule).period);
                }
                routineDatabase.getDatabase().insert(TABLE_ROUTINES, null, scheduleValues);
                // After the schedule row come its wait-for event rows and whatever insertRoutine
                // adds under the schedule name.
                routineDatabase.insertEventsToWaitFor2(delayedSchedule.eventList, values);
                routineDatabase.insertRoutine(routine, values, scheduleName);
            }
            // Each interrupter adds two rows: an INTERRUPTER=1 row on its event, and a
            // REFRESH_BASE_ROUTINES row whose SCHEDULE names that event. It adds three more rows
            // per related resume event, so one interrupter with two resume events adds 2 + 2 × 3 =
            // 8 rows.
            for (EventPair interrupter : routine.interrupters) {
                SQLiteDatabase interrupterDb = routineDatabase.getDatabase();
                ContentValues interrupterValues = new ContentValues(values);
                interrupterValues.put(EVENT.name(), interrupter.event.name());
                interrupterValues.put(INTERRUPTER.name(), Boolean.TRUE);
                interrupterDb.insert(TABLE_ROUTINES, null, interrupterValues);
                ContentValues refreshValues = new ContentValues(values);
                refreshValues.put(EVENT.name(), REFRESH_BASE_ROUTINES.name());
                refreshValues.put(SCHEDULE.name(), interrupter.event.name());
                interrupterDb.insert(TABLE_ROUTINES, null, refreshValues);
                // For each resume event, three rows are added: a row on that event scheduled under
                // the interrupter's name, an INTERRUPTER=0 row on it, and a refresh row whose
                // SCHEDULE names the resume event.
                for (ConnectionMonitor.ConnectionTrigger resumeEvent : interrupter.relatedEvents) {
                    ContentValues resumeScheduleValues = new ContentValues(values);
                    resumeScheduleValues.put(EVENT.name(), resumeEvent.name());
                    resumeScheduleValues.put(SCHEDULE.name(), interrupter.event.name());
                    interrupterDb.insert(TABLE_ROUTINES, null, resumeScheduleValues);
                    ContentValues resumeValues = new ContentValues(values);
                    resumeValues.put(EVENT.name(), resumeEvent.name());
                    resumeValues.put(INTERRUPTER.name(), Boolean.FALSE);
                    interrupterDb.insert(TABLE_ROUTINES, null, resumeValues);
                    ContentValues resumeRefreshValues = new ContentValues(values);
                    resumeRefreshValues.put(EVENT.name(), REFRESH_BASE_ROUTINES.name());
                    resumeRefreshValues.put(SCHEDULE.name(), resumeEvent.name());
                    interrupterDb.insert(TABLE_ROUTINES, null, resumeRefreshValues);
                }
            }
            // The transaction is committed only when no insert throws; an exception escapes
            // after endTransaction rolls it back.
            transactionDb.setTransactionSuccessful();
            } finally {
            transactionDb.endTransaction();
            }
        }
        // Clearing the caches after every result makes the next dispatch reread the rewritten
        // rows.
        clearCaches();
    }

    @Override
    public void onCancel() {
        // Cancels the one-shot alarm intent, then every periodic alarm named in the alarms table,
        // then every in-process Timer, and finally empties the static timer map.
        OneShotReceiver.getInstance().cancel(new Intent(AppContext.appContext, OneShotReceiver.class));
        PeriodicReceiver periodicReceiver = PeriodicReceiver.getInstance();
        AlarmDatabase alarms = AlarmDatabase.getInstance();
        // All names are collected and the cursor closed before the receiver cancels them.
        Cursor cursor = AlarmDatabase.database.rawQuery("select NAME from alarms", null);
        ArrayList<String> alarmNames = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                alarmNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        periodicReceiver.cancel(alarms, alarmNames);
        for (Timer timer : PeriodicReceiver.timers.values()) {
            timer.cancel();
        }
        PeriodicReceiver.timers.clear();
    }

    @Override
    public void onEventDispatched(ConnectionMonitor.ConnectionTrigger event, String routine) {
        //Scheduling of dataReport uploads
        AppSettings settings = AppConfig.getInstance().config;
        // The policy singleton is shared, so its static window and send times are read and changed
        // only inside the synchronized block. Sending itself starts after the lock is released.
        UploadPolicy policy = UploadPolicy.SingletonHolder.INSTANCE;
        policy.settings = settings;
        boolean isLikelyToSend = false;
        synchronized (policy) {
            // With the cache disabled, no hourly upload check is made, though the daily check
            // further down still runs.
            if (!DeviceState.isCacheDisabled()) {
                // windowStart and lastSendTime are loaded lazily from StatsDatabase whenever they
                // are still 0.
                if (UploadPolicy.windowStart == 0L) {
                    UploadPolicy.windowStart =
                            StatsDatabase.getInstance().latestTime(Uploader.Frequency.STANDARD);
                }
                //check at most once per hour
                if (System.currentTimeMillis() >= UploadPolicy.windowStart + 3600000L) {
                    if (UploadPolicy.lastSendTime == 0L) {
                        UploadPolicy.lastSendTime =
                                StatsDatabase.getInstance().latestPartialTime(Uploader.Frequency.STANDARD);
                    }
                    // With no recorded partial send, the first install time serves as the last
                    // send time. A stored time in the future triggers touchLatest, while the
                    // future value itself stays in lastSendTime for this check.
                    if (UploadPolicy.lastSendTime == 0L) {
                        UploadPolicy.lastSendTime = DeviceState.getFirstInstallTime(AppContext.appContext);
                    } else if (UploadPolicy.lastSendTime > System.currentTimeMillis()) {
                        StatsDatabase.getInstance().touchLatest(Uploader.Frequency.STANDARD);
                    }
                    long lastSendTime = UploadPolicy.lastSendTime;
                    JSONObject minDelayJson = ((AppSettings) policy.settings).backgroundConfig.json;
                    // The defaults, 43,200,000 ms (12 hours) and 259,200,000 ms (72 hours), apply
                    // when the config JSON lacks a key or holds a non-numeric value, since getLong
                    // then throws.
                    long minSendingDelay = 43200000L;
                    try {
                        minSendingDelay = minDelayJson.getLong("core_min_sending_delay_ms");
                    } catch (Exception e) {}
                    JSONObject maxDelayJson = ((AppSettings) policy.settings).backgroundConfig.json;
                    long maxSendingDelay = 259200000L;
                    try {
                        maxSendingDelay = maxDelayJson.getLong("core_max_sending_delay_ms");
                    } catch (Exception e) {}
                    // isWindowOpen judges the time since lastSendTime against these bounds. On
                    // true, lastSendTime moves to now and a ResetTimerTask is queued on its own
                    // Timer to run after 10 seconds.
                    isLikelyToSend = policy.isWindowOpen(lastSendTime, minSendingDelay, maxSendingDelay);
                    if (isLikelyToSend) {
                        UploadPolicy.lastSendTime = System.currentTimeMillis();
                        Timer timer = new Timer();
                        timer.schedule(new ResetTimerTask(policy, timer), 10000L);
                    }
                }
            }
        }

        // runAll is skipped while a sending run is already flagged as running.
        if (isLikelyToSend && !SendingUtils.SendingFlags.running) {
            SendingUtils.runAll();
        }

        // The daily upload check is independent of the hourly one; when it passes, the upload runs
        // on a new thread with a DAILY upload record.
        if (SendingEligibility.trySendDaily(settings, StatsDatabase.getInstance())) {
            SendingJob job = new SendingJob(app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE),
                    settings);
            StatsDatabase.UploadRecord record = new StatsDatabase.UploadRecord();
            record.schedule = Uploader.Frequency.DAILY;
            new Thread(new UploadTask(job, record)).start();
        }

        // EMPTY only drives the upload checks above, and no routine work follows.
        if (event == EMPTY) {
            return;
        }
        // Time-based triggers carry the routine name and go through runTimeBasedMeasurement. The
        // rest of this method still runs for them, except the sections guarded by
        // !event.isTimeBased().
        if (event.isTimeBased()) {
            runTimeBasedMeasurement(event, routine);
        }

        // A refresh first reapplies every interruption whose interrupting event currently has a
        // related measurement in eventRegistry.
        if (event == REFRESH_BASE_ROUTINES) {
            ArrayList<String> events = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            String sql = QUERY_SELECT_FROM_ROUTINES + EVENT + QUERY_FROM_ROUTINES + TABLE_ROUTINES + QUERY_WHERE
                    + INTERRUPTER + " is not null  and " + INTERRUPTER + " = 1  group by 1 ;";
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    events.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String interrupterName : events) {
                if (eventRegistry.hasMeasurementRelatedToEventName(interrupterName)) {
                    routineDatabase.interruptRoutines(interrupterName);
                }
            }

            // All manifest-receiver triggers are stopped, and only those with rows marked
            // IS_WAITING=1 are restarted, so monitoring ends up matching the waiting rows.
            // Reversing the order would stop the triggers just started.
            for (ConnectionMonitor.ConnectionTrigger trigger : ConnectionMonitor.ConnectionTrigger.getEventsWithManifestReceivers()) {
                trigger.stopMonitoring();
            }

            // ConnectionTrigger.valueOf throws IllegalArgumentException if a stored EVENT is not a
            // trigger name.
            ArrayList<ConnectionMonitor.ConnectionTrigger> eventsCurrentlyWaiting = new ArrayList<>();
            sql = QUERY_SELECT_FROM_ROUTINES + EVENT + QUERY_FROM_ROUTINES + TABLE_ROUTINES + QUERY_WHERE
                    + IS_WAITING + "=1";
            cursor = routineDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    eventsCurrentlyWaiting.add(ConnectionMonitor.ConnectionTrigger.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (ConnectionMonitor.ConnectionTrigger trigger : eventsCurrentlyWaiting) {
                trigger.startMonitoring();
            }
        }

        // The interrupter lookup is cached per trigger. max(interrupter) comes back as a string,
        // and a stored 1 or 0 marks the trigger as an interrupting or resuming event for some
        // routine.
        Boolean hasInterrupters = eventHasInterrupters.get(event);
        if (hasInterrupters == null) {
            String maxInterrupter = routineDatabase.getDatabase()
                    .compileStatement("select max(interrupter) from routines where event ='" + event + "'")
                    .simpleQueryForString();
            // A null max means no row for this trigger has an INTERRUPTER value, so no
            // interruption work is done for it.
            hasInterrupters = maxInterrupter != null
                    && (maxInterrupter.equals("1") || maxInterrupter.equals("0"));
            eventHasInterrupters.put(event, hasInterrupters);
        }
        if (hasInterrupters) {
            // interruptRoutines applies this event to the routines' INTERRUPTED flags and reports,
            // through two flags, whether routines were interrupted and whether they were restored;
            // both may be set.
            RoutineDatabase.InterruptResult interruptResult = routineDatabase.interruptRoutines(event.name());
            boolean wasInterrupted = interruptResult.wasInterrupted;
            boolean wasRestored = interruptResult.wasRestored;
            if (wasInterrupted) {

                // Listeners are stopped for routines whose rows are all interrupted.
                startStopContinuousMonitors(routineDatabase, RoutineDatabase.InterruptState.INTERRUPTED);

                //Unregister the schedules of interrupted routines
                SQLiteDatabase routineDb = routineDatabase.getDatabase();
                ArrayList<Routine> routinesToUnregister = new ArrayList<>();
                // Non-periodic SCHEDULE values are collected only when every row with that value
                // is interrupted, and each is cancelled as a plain Routine named by that value.
                String sql = QUERY_SELECT_FROM_ROUTINES + SCHEDULE +
                        QUERY_FROM_ROUTINES + TABLE_ROUTINES + QUERY_WHERE +
                        SCHEDULE + " is not null " + " and " + SCHEDULE + " <>'" + PERIODIC.name() +
                        "' group by " + SCHEDULE + " having min(" + INTERRUPTED + ") = 1 ;";
                Cursor query = routineDb.rawQuery(sql, null);
                if (query.moveToFirst()) {
                    do {
                        routinesToUnregister
                                .add(new Routine(query.getString(0)));
                    } while (query.moveToNext());
                }
                query.close();
                // Interrupted PERIODIC rows also need their delay and period, so they are
                // cancelled as TimedRoutine objects built from NAME, PDC_DELAY and PDC_PERIOD.
                sql = "select " +
                        NAME + ", " +
                        PDC_DELAY + ", " +
                        PDC_PERIOD +
                        "  from " + TABLE_ROUTINES + QUERY_WHERE +
                        SCHEDULE + " is not null " + " and " + SCHEDULE + " ='" + PERIODIC.name() +
                        "' and " + INTERRUPTED + " = 1 ;";
                query = routineDb.rawQuery(sql, null);
                if (query.moveToFirst()) {
                    do {
                        routinesToUnregister
                                .add(new TimedRoutine(query.getString(0),
                                        query.getLong(1), query.getLong(2)));
                    } while (query.moveToNext());
                }
                query.close();
                for (Routine routine1 : routinesToUnregister) {
                    eventRegistry.cancelInstruction(routine1);
                }

                // Each distinct event of an INTERRUPTER=0 row, a resume event, is registered with
                // eventRegistry.
                ArrayList<Routine> eventRoutinesToRegister = new ArrayList<>();
                //Add event routines that should be registered
                sql = "select " + EVENT + " from " + TABLE_ROUTINES + QUERY_WHERE +
                        INTERRUPTER + " = 0  group by 1 ;";
                query = routineDatabase.getDatabase().rawQuery(sql, null);
                if (query.moveToFirst()) {
                    do {
                        eventRoutinesToRegister
                                .add(new Routine(query.getString(0)));
                    } while (query.moveToNext());
                }
                query.close();
                for (Routine routine1 : eventRoutinesToRegister) {
                    eventRegistry.startInstruction(routine1);
                }
            } //end of processing interrupted part

            // On a restore, listeners are started again for routines that have no interrupted row.
            if (wasRestored) {

                startStopContinuousMonitors(routineDatabase, RoutineDatabase.InterruptState.NOT_INTERRUPTED);

            }
        }

        // In the second refresh step, each trigger of a delayed routine that currently has a
        // related measurement gets its interruptions reapplied and its routines registered;
        // valueOf throws if the stored name is not a trigger.
        if (event == REFRESH_BASE_ROUTINES) {
            //events of routines that have a delay
            ArrayList<String> periodicEvents = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            String sql = QUERY_SELECT_FROM_ROUTINES + EVENT + QUERY_FROM_ROUTINES + TABLE_ROUTINES + QUERY_WHERE
                    + PDC_DELAY + " is not null  group by 1 ;";
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    periodicEvents.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String interrupterName : periodicEvents) {
                if (eventRegistry.hasMeasurementRelatedToEventName(interrupterName)) {
                    routineDatabase.interruptRoutines(interrupterName);
                    runMeasurementsForEvent(ConnectionMonitor.ConnectionTrigger.valueOf(interrupterName));
                }
            }

            // Periodic DEVICE_BOOT routines with a period of at least 60,000 ms that are not
            // waiting on an event are checked for overdue runs. The subquery takes each name's max
            // IS_WAITING, MEASUREMENT and SAVE across all its rows, because those values sit on
            // different rows of the same routine.
            RoutineDatabase overdueDatabase = RoutineDatabase.getInstance();
            ArrayList<MeasurementInstruction> overdueMeasurements = new ArrayList<>();
            sql = "select aaa." + NAME.name() + ", " + PDC_DELAY.name() + ", " + PDC_PERIOD.name() + ", "
                    + LAST_RUN.name() + ", " + "periodic_measurement" + ", " + "should_save"
                    + " from " + TABLE_ROUTINES + " aaa  inner join    (select " + NAME.name()
                    + "    , max(" + IS_WAITING.name() + ") as " + "waiting"
                    + "    , max(" + MEASUREMENT.name() + ") as " + "periodic_measurement"
                    + "    , max(" + SAVE.name() + ") as " + "should_save"
                    + "     from " + TABLE_ROUTINES + " group by 1) bbb  on bbb." + NAME.name()
                    + " = aaa." + NAME.name() + "  where " + EVENT + "= '" + DEVICE_BOOT + "' AND "
                    + PDC_PERIOD + " >= " + 60000 + " AND " + "waiting" + " != 1;";
            cursor = overdueDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    long lastRun = cursor.getLong(cursor.getColumnIndex(LAST_RUN.name()));
                    long period = cursor.getLong(cursor.getColumnIndex(PDC_PERIOD.name()));
                    long delay = cursor.getLong(cursor.getColumnIndex(PDC_DELAY.name()));
                    String measurementName = cursor.getString(cursor.getColumnIndex("periodic_measurement"));
                    String name = cursor.getString(cursor.getColumnIndex(NAME.name()));
                    boolean save = cursor.getInt(cursor.getColumnIndex("should_save")) == 1;
                    MeasurementType measurementType = overdueDatabase.parseType(measurementName);
                    long currentTimeMillis = System.currentTimeMillis();
                    long firstRunReference = 0L;
                    boolean overdue;
                    // A routine that never ran is measured from the device id's timestamp prefix
                    // against 1.5 × its delay. If the prefix is short or unparsable, the reference
                    // stays 0, so the elapsed time is the full current epoch time and the routine
                    // almost surely counts as overdue.
                    if (lastRun == 0L) {
                        //never run: the first 13 characters of the device id hold a timestamp
                        String deviceId = DeviceInfo.getInstance().getDeviceIdFromTime2();
                        if (deviceId.length() >= 13) {
                            try {
                                firstRunReference = Long.parseLong(deviceId.substring(0, 13));
                            } catch (StringIndexOutOfBoundsException | NumberFormatException e) {}
                        }
                        overdue = currentTimeMillis - firstRunReference > delay * 1.5F;
                    } else {
                        // For example, a period of 3,600,000 ms and a last run 7,200,000 ms ago
                        // give 7,200,000 > 5,400,000, so the routine is overdue; a run 5,000,000
                        // ms ago is not.
                        overdue = currentTimeMillis - lastRun > period * 1.5F;
                    }
                    // Rows whose MEASUREMENT text parseType cannot map are skipped.
                    if (overdue && measurementType != null) {
                        overdueMeasurements.add(new MeasurementInstruction(name, measurementType, save));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Overdue routines run through the PERIODIC time-based path, so its wait-for and
            // duplicate checks still apply to them.
            for (MeasurementInstruction overdueMeasurement : overdueMeasurements) {
                final String measurementName = overdueMeasurement.name;
                runTimeBasedMeasurement(PERIODIC, measurementName);
            }
        }

        if (!event.isTimeBased()) {
            // The waiting check is cached per trigger; count(*)>0 yields 1 when at least one row
            // for the trigger has a non-empty IS_WAITING.
            Boolean isWaiting = waitingByEvent.get(event);
            if (isWaiting == null) {
                String sql = "select count(*)>0 from routines where " + IS_WAITING + " is not null AND "
                        + IS_WAITING + "<>'' AND " + EVENT + "='" + event + "'";
                isWaiting = routineDatabase.getDatabase().compileStatement(sql).simpleQueryForLong() == 1L;
                waitingByEvent.put(event, isWaiting);
            }
            if (isWaiting) {
                ArrayList<String> waitingRoutines = new ArrayList<>();
                // For PERIODIC the name list stays empty, so no waiting flag is cleared and the
                // task gets an empty list.
                if (event != PERIODIC) {
                    SQLiteDatabase database = routineDatabase.getDatabase();
                    String sql = QUERY_SELECT_FROM_ROUTINES + NAME + QUERY_FROM_ROUTINES + TABLE_ROUTINES + QUERY_WHERE
                            + EVENT + " = '" + event + "' and " + IS_WAITING + " = 1  group by 1;";
                    Cursor cursor = database.rawQuery(sql, null);
                    if (cursor.moveToFirst()) {
                        do {
                            waitingRoutines.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // Each routine's waiting flag for this event is cleared with setRoutineWaiting
                // before the task is queued, and the task gets the names two seconds later on
                // eventExecutor.
                for (String waitingRoutine : waitingRoutines) {
                    routineDatabase.setRoutineWaiting(waitingRoutine, event, false);
                }
                RoutineEventTask eventTask = new RoutineEventTask(this, waitingRoutines, event);
                eventExecutor.schedule(eventTask, 2L, TimeUnit.SECONDS);
            }

            // Measurements tied directly to the trigger, from rows that are not interrupted, are
            // cached per trigger.
            List<MeasurementInstruction> measurements = measurementsByEvent.get(event);
            if (measurements == null) {
                ArrayList<MeasurementInstruction> eventMeasurements = new ArrayList<>();
                SQLiteDatabase database = routineDatabase.getDatabase();
                String sql = "select " + NAME + ", " + MEASUREMENT + ", " + SAVE
                        + QUERY_FROM_ROUTINES + TABLE_ROUTINES + QUERY_WHERE
                        + EVENT + " = '" + event + "' and " + MEASUREMENT + " is not null  and ("
                        + INTERRUPTED + " <> 1 or " + INTERRUPTED + " is null );";
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        MeasurementType measurementType = routineDatabase.parseType(
                                cursor.getString(cursor.getColumnIndex(MEASUREMENT.getName())));
                        if (measurementType != null) {
                            eventMeasurements.add(new MeasurementInstruction(
                                    cursor.getString(cursor.getColumnIndex(NAME.getName())), measurementType,
                                    cursor.getInt(cursor.getColumnIndex(SAVE.getName())) == 1));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                measurementsByEvent.put(event, eventMeasurements);
                measurements = eventMeasurements;
            }

            // Config values are reread on each dispatch. The method defaults to 0 and the
            // threshold to 600,000 ms when a key is missing or unreadable.
            JSONObject methodJson = measurementConfig.config.backgroundConfig.json;
            int duplicateCheckMethod;
            try {
                duplicateCheckMethod = methodJson.getInt("duplicate_check_method");
            } catch (Exception e) {
                duplicateCheckMethod = 0;
            }
            JSONObject thresholdJson = measurementConfig.config.backgroundConfig.json;
            long duplicateThresholdMs;
            try {
                duplicateThresholdMs = thresholdJson.getLong("duplicate_threshold_ms");
            } catch (Exception e) {
                long defaultValue = 6000 * 100; //10 minutes
                duplicateThresholdMs = defaultValue;
            }
            for (MeasurementInstruction measurement : measurements) {
                // time is reset to -1 on the cached instruction before every run, because the same
                // objects are reused across dispatches.
                measurement.time = -1L;
                runIfNotDuplicate(measurement, duplicateCheckMethod, duplicateThresholdMs);
            }
        }

        // Every trigger except EMPTY ends by registering its routines with eventRegistry.
        runMeasurementsForEvent(event);
    }

    /**
     * Drops the cached routine state (AppContext.scheduleIfNotDuplicate, before RoutineService is
     * restarted).
     */
    public void reset() {
        clearCaches();
    }

    /**
     * Caches derived from the routines table.
     */
    public void clearCaches() {
        cachedMeasurements.clear();
        waitingByEvent.clear();
        measurementsByEvent.clear();
        routinesByEvent.clear();
        eventHasInterrupters.clear();
        eventsByRoutine.clear();
        lastRunTimes.clear();
    }

    /**
     * Deletes every alarm whose name is not a routine of the given event.
     */
    public final void deleteAlarmsNotIn(String event) {
        // Only names from rows whose EVENT equals the argument are kept; every other alarm row is
        // deleted.
        ArrayList<String> measurements = new ArrayList<>();
        SQLiteDatabase database = routineDatabase.getDatabase();
        String sql = QUERY_SELECT_FROM_ROUTINES + NAME + QUERY_FROM_ROUTINES + TABLE_ROUTINES + QUERY_WHERE
                + EVENT + " is not null  AND " + EVENT + "=? group by 1;";
        Cursor cursor = database.rawQuery(sql, new String[]{event});
        if (cursor.moveToFirst()) {
            do {
                measurements.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // An empty name list is replaced by a one-element array, so the IN list always has at
        // least one placeholder.
        String[] names = measurements.isEmpty()
                ? new String[]{""} : measurements.toArray(new String[0]);
        // One ? per name, so three names give "?,?,?", each bound from names.
        String placeholders = TextUtils.join(",", Collections.nCopies(names.length, "?"));
        String deleteSql = "delete from alarms where " + AlarmDatabase.AlarmColumn.NAME + " not in (" + placeholders + ")";
        try {
            // Errors from the delete are swallowed.
            AlarmDatabase.database.execSQL(deleteSql, names);
        } catch (Exception e) {}
    }

    /**
     * Runs measurement if not duplicate.
     *
     * @param measurement
     * @param duplicateCheckMethod
     * @param duplicateThresholdMs
     */
    public void runIfNotDuplicate(MeasurementInstruction measurement, int duplicateCheckMethod,
                                  long duplicateThresholdMs) {
        // Instructions without a measurement object are dropped silently.
        if (measurement == null || measurement.measurement == null) {
            return;
        }
        // Method 1 suppresses repeats within duplicateThresholdMs using the in-memory
        // lastRunTimes; any other method value runs the measurement at once.
        if (duplicateCheckMethod == 1) {
            //check method 1
            long currentTimeMillis = System.currentTimeMillis();
            String measurementName = measurement.name;
            //get periodic duration
            long periodicDuration = 0;
            // The duration used is the delay of the routine's first TimedRoutine schedule, or 0 if
            // it has none.
            for (Routine routine : routineDatabase.loadScheduledRoutines(measurementName)) {
                if (routine instanceof TimedRoutine) {
                    periodicDuration = ((TimedRoutine) routine).delay;
                    break;
                }
            }
            // Routines of one minute or less get a threshold of 0, so any call at or after the
            // last recorded time passes.
            boolean isPeriodicDurationGreaterThanOneMinute = periodicDuration > 60000;
            Long lastRunTime = lastRunTimes.get(measurementName);
            boolean shouldRun = false;
            long duplicateThreshold = 0;
            if (isPeriodicDurationGreaterThanOneMinute) {
                duplicateThreshold = duplicateThresholdMs;
            }
            //has it run before and it has not been sufficient time?
            if (lastRunTime == null || currentTimeMillis - lastRunTime >= duplicateThreshold) {
                // For example, a threshold of 600,000 ms and a last run 300,000 ms ago give
                // 300,000 < 600,000, so the run is skipped and the stored time kept. At 600,000 ms
                // it runs and the time is updated.
                lastRunTimes.put(measurementName, currentTimeMillis);
                shouldRun = true;
            }
            if (shouldRun) {
                runMeasurementNow(measurement);
            }
            return;
        }
        runMeasurementNow(measurement);
    }

    /**
     * Stamps LAST_RUN on every row of the measurement's name when that name has an alarm, then
     * calls RoutineRunner.run directly on the current thread. The alarm lookup is cached in
     * alarmExistence after the first query. LAST_RUN is written before the run starts, so the
     * overdue check and duplicate method 2 measure from the start time.
     */
    public void runMeasurementNow(final MeasurementInstruction measurement) {

        boolean hasAlarm;
        String name = measurement.name;
        if (alarmExistence != null && alarmExistence.containsKey(name)) {
            hasAlarm = alarmExistence.get(name);
        } else {
            String sql = "select count(*) from alarms where " + AlarmDatabase.AlarmColumn.NAME.name()
                    + " = ?";
            hasAlarm = DatabaseUtils.longForQuery(AlarmDatabase.database, sql, new String[]{name}) > 0L;
            alarmExistence.put(name, hasAlarm);
        }
        if (hasAlarm) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(LAST_RUN.name(), System.currentTimeMillis());
            routineDatabase.getDatabase().update(TABLE_ROUTINES, contentValues,
                    NAME + " = ?", new String[]{name});
        }

        RoutineRunner runner = new RoutineRunner(measurement);
        runner.run();
    }

    /**
     * Registers with eventRegistry every routine tied to the trigger on non-interrupted rows,
     * caching the list per trigger. Routines come from two queries: SCHEDULE values other than
     * PERIODIC and ONE_SHOT, registered as plain Routine objects, and PERIODIC or ONE_SHOT rows,
     * which readRoutines adds from their NAME, PDC_DELAY and PDC_PERIOD columns.
     */
    public void runMeasurementsForEvent(ConnectionMonitor.ConnectionTrigger event) {
        // A refresh restarts listeners of routines with no interrupted row on every call, even
        // when the routine list is already cached.
        if (event == REFRESH_BASE_ROUTINES) {
            startStopContinuousMonitors(routineDatabase, RoutineDatabase.InterruptState.NOT_INTERRUPTED);
        }

        List<Routine> routines
                = routinesByEvent.get(event);
        if (routines == null) {
            SQLiteDatabase database = routineDatabase.getDatabase();
            ArrayList<Routine> eventRoutines = new ArrayList<>();
            String sql = QUERY_SELECT_FROM_ROUTINES + SCHEDULE + QUERY_FROM_ROUTINES + TABLE_ROUTINES + QUERY_WHERE
                    + EVENT + " = '" + event + "' and " + SCHEDULE + " is not null  and (" + INTERRUPTED
                    + " <> 1 or " + INTERRUPTED + " is null ) and " + SCHEDULE + " <> '" + PERIODIC
                    + "' and " + SCHEDULE + " <> '" + ONE_SHOT + "' group by 1 ;";
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    eventRoutines.add(new Routine(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            sql = "select " + NAME + ", " + PDC_DELAY + ", " + PDC_PERIOD + "  from " + TABLE_ROUTINES + QUERY_WHERE
                    + EVENT + " = '" + event + "' and (" + SCHEDULE + " = '" + PERIODIC + "' OR "
                    + SCHEDULE + " = '" + ONE_SHOT + "' )  and (" + INTERRUPTED + " <> 1 or "
                    + INTERRUPTED + " is null );";
            Cursor timedCursor = database.rawQuery(sql, null);
            routineDatabase.readRoutines(eventRoutines, timedCursor);
            timedCursor.close();
            routinesByEvent.put(event, eventRoutines);
            routines = eventRoutines;
        }
        for (Routine routine : routines) {
            eventRegistry.startInstruction(routine);
        }
    }

    /**
     * Runs the measurements of a named time-based routine unless duplicate method 2 or a pending
     * wait-for event holds them back. Under method 2, the stored PDC_PERIOD and LAST_RUN are read
     * from the table; each measurement then still passes through runIfNotDuplicate, which checks
     * only method 1.
     */
    public void runTimeBasedMeasurement(ConnectionMonitor.ConnectionTrigger event,
                                        String routineName) {
        JSONObject methodJson = measurementConfig.config.backgroundConfig.json;
        int duplicateCheckMethod;
        try {
            duplicateCheckMethod = methodJson.getInt("duplicate_check_method");
        } catch (Exception e) {
            duplicateCheckMethod = 0;
        }
        JSONObject thresholdJson = measurementConfig.config.backgroundConfig.json;
        long duplicateThresholdMs;
        try {
            duplicateThresholdMs = thresholdJson.getLong("duplicate_threshold_ms");
        } catch (Exception e) {
            long defaultValue = 6000 * 100; //10 minutes
            duplicateThresholdMs = defaultValue;
        }

        if (duplicateCheckMethod == 2) {
            long currentTimeMillis = System.currentTimeMillis();
            String sql = QUERY_SELECT_FROM_ROUTINES + PDC_PERIOD.name() + " FROM " + TABLE_ROUTINES + " WHERE "
                    + NAME.name() + " = ? AND " + PDC_PERIOD.name() + " IS NOT NULL LIMIT 1";
            Cursor cursor = routineDatabase.getDatabase().rawQuery(sql, new String[]{routineName});
            // Missing values become -1. A missing period gives a threshold of 0, and a missing
            // last run makes now minus -1 exceed any threshold, so the routine runs.
            long periodicDuration = cursor.moveToFirst() ? cursor.getLong(0) : -1L;
            cursor.close();
            sql = QUERY_SELECT_FROM_ROUTINES + LAST_RUN.name() + " FROM " + TABLE_ROUTINES + " WHERE "
                    + NAME.name() + " = ? AND " + LAST_RUN.name() + " IS NOT NULL";
            Cursor lastRunCursor = routineDatabase.getDatabase().rawQuery(sql, new String[]{routineName});
            long lastRunTime = lastRunCursor.moveToFirst() ? lastRunCursor.getLong(0) : -1L;
            lastRunCursor.close();
            // For example, a period of 3,600,000 ms, a threshold of 600,000 ms and a last run
            // 120,000 ms ago give 120,000 < 600,000, so nothing runs.
            long duplicateThreshold = periodicDuration > 60000L ? duplicateThresholdMs : 0L;
            //has it run too recently?
            if (currentTimeMillis - lastRunTime < duplicateThreshold) {
                return;
            }
        }

        // The events a routine waits for are cached per routine name.
        List<ConnectionMonitor.ConnectionTrigger> eventsToWaitFor
                = eventsByRoutine.get(routineName);
        if (eventsToWaitFor == null) {
            ArrayList<ConnectionMonitor.ConnectionTrigger> routineEvents = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            String sql = QUERY_SELECT_FROM_ROUTINES + EVENT + QUERY_FROM_ROUTINES + TABLE_ROUTINES + QUERY_WHERE
                    + NAME + "=? and " + IS_WAITING + ">=0";
            Cursor cursor = database.rawQuery(sql, new String[]{routineName});
            if (cursor.moveToFirst()) {
                do {
                    routineEvents.add(ConnectionMonitor.ConnectionTrigger.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            eventsByRoutine.put(routineName, routineEvents);
            eventsToWaitFor = routineEvents;
        }
        boolean eventTriggered = false;
        // Only the first wait-for event lacking a related measurement in eventRegistry is handled:
        // the routine is marked waiting on it, the trigger starts monitoring, and no measurement
        // runs on this call.
        for (ConnectionMonitor.ConnectionTrigger eventToWaitFor : eventsToWaitFor) {
            if (!eventRegistry.hasMeasurementRelatedToEvent(eventToWaitFor)) {
                //update its status in database
                routineDatabase.setRoutineWaiting(routineName, eventToWaitFor, true);

                eventToWaitFor.startMonitoring();
                eventTriggered = true;
                break;
            }
        }
        if (!eventTriggered) {

            List<MeasurementInstruction> measurements
                    = cachedMeasurements.get(routineName);
            // The cache is bypassed when empty, and always for video and video_wifi, so those
            // rebuild their instructions, server selection included, on every call.
            if (measurements == null || measurements.isEmpty()
                    || routineName.equals("video") || routineName.equals("video_wifi")) {
                ArrayList<MeasurementInstruction> routineMeasurements = new ArrayList<>();
                SQLiteDatabase database = routineDatabase.getDatabase();
                String sql = "select " + NAME + ", " + MEASUREMENT + ", " + SAVE
                        + QUERY_FROM_ROUTINES + TABLE_ROUTINES + " where ("
                        + EVENT + " = '" + PERIODIC + "' or " + EVENT + " = '" + ONE_SHOT + "') and "
                        + NAME + " = ?  and "
                        + MEASUREMENT + " is not null  and (" + INTERRUPTED + " <> 1 or "
                        + INTERRUPTED + " is null );";
                Cursor cursor = database.rawQuery(sql, new String[]{routineName});
                if (cursor.moveToFirst()) {
                    do {
                        MeasurementType measurementType = routineDatabase.parseType(cursor.getString(1));
                        boolean save = cursor.getInt(2) == 1;
                        // Video test types get a measurement configured for the server that
                        // selectServer picks from the test list. Its type comes from the first
                        // exoPlayerNames entry whose value equals the server's name, and stays
                        // null when none matches.
                        if (RoutineDatabase.videoTestTypes.contains(measurementType)) {
                            AppConfig config = AppConfig.getInstance();
                            MeasurementProvider provider = config.selectServer(config.getTests());
                            String providerName = provider.name;
                            MeasurementType providerType = null;
                            for (Map.Entry<MeasurementType, String> entry
                                    : AppConfig.exoPlayerNames.entrySet()) {
                                if (entry.getValue().equals(providerName)) {
                                    providerType = entry.getKey().getType();
                                    break;
                                }
                            }
                            MeasurementInstruction instruction =
                                    new ConfiguredMeasurement(providerType, save, provider);
                            // The instruction takes the routine name, which the query also
                            // requires on the row.
                            instruction.name = routineName;
                            routineMeasurements.add(instruction);
                        } else if (measurementType != null) {
                            routineMeasurements.add(
                                    new MeasurementInstruction(cursor.getString(0), measurementType, save));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                cachedMeasurements.put(routineName, routineMeasurements);
                measurements = routineMeasurements;
            }

            for (MeasurementInstruction measurement : measurements) {
                runIfNotDuplicate(measurement, duplicateCheckMethod, duplicateThresholdMs);
            }
        }
    }

    /**
     * Starts or stops the required listeners of each listener-based measurement chosen by a HAVING
     * clause over the INTERRUPTED flag. INTERRUPTED selects routines whose rows are all
     * interrupted (min is 1); NOT_INTERRUPTED selects those with no interrupted row (max is 0 or
     * null). Each measurement object must implement ListenerProvider, or the cast throws
     * ClassCastException.
     */
    public void startStopContinuousMonitors(RoutineDatabase routineDatabase,
                                            RoutineDatabase.InterruptState status) {
        String sql;
        if (status == RoutineDatabase.InterruptState.INTERRUPTED) {
            sql = " having (min(" + INTERRUPTED + ")=1"
                    + " and min(" + INTERRUPTED + ") is not null) ";
        } else {
            sql = " having (max(" + INTERRUPTED + ")=0"
                    + " or max(" + INTERRUPTED + ") is  null) ";
        }
        List<MeasurementInstruction> listenerRoutines
                = routineDatabase.findListenerRoutines(sql);
        for (MeasurementInstruction measurement : listenerRoutines) {
            java.util.Set<PhoneMonitor> requiredListeners
                    = ((ListenerProvider) measurement.measurement).getRequiredListeners();
            for (PhoneMonitor requiredListener : requiredListeners) {
                if (status == RoutineDatabase.InterruptState.NOT_INTERRUPTED) {
                    requiredListener.start();
                } else if (status == RoutineDatabase.InterruptState.INTERRUPTED) {
                    requiredListener.stop();
                } else {
                    // Reached only for a status that is neither value, and only when a matching
                    // routine has listeners.
                    throw new IllegalStateException("Status must be NOT_INTERRUPTED or " +
                            "INTERRUPTED for starting/stopping ContinuousMonitors");
                }
            }
        }
    }

    /**
     * Holds the shared instance, created once by JVM class initialization when Holder is first
     * accessed.
     */
    public static class Holder {
        public static final RoutineManager instance = new RoutineManager(null);
    }

}
