/*
 * Starts and stops data-collection routines according to the routine's class, and maps event
 * triggers to their monitors and measurements. Timed routines with a period under 60000 ms go to
 * PeriodicJobService on Android O or later, or to a java.util.Timer kept in
 * PeriodicReceiver.timers on older releases. Longer periods get an inexact repeating AlarmManager
 * alarm, and the next trigger time is kept in AlarmDatabase. One-shot routines get a single alarm,
 * or are passed to OneShotReceiver directly when their stored time has already passed; any other
 * routine is handed to its own EventMonitor, usually a ConnectionTrigger constant. Each
 * ConnectionTrigger resolves its monitor on every start or stop, and paired triggers share one
 * measurement whose fetch status tells which side of the pair occurred.
 */
package schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.raltatia.datacollection.schedules.monitors.BatteryLowReceiver;
import com.raltatia.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.raltatia.datacollection.schedules.monitors.BootReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiDisconnectedReceiver;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import app.jobs2.AlarmDatabase;
import app.jobs2.ReceiverTask;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.telemetry.storage.DeviceState;
import app.util2.AppContext;
import schedule.monitors.CallEndedMonitor;
import schedule.monitors.CallStartedMonitor;
import schedule.monitors.DeviceShutdownMonitor;
import schedule.monitors.HasRecentLocationMonitor;
import schedule.monitors.IntensiveDataTransferOffMonitor;
import schedule.monitors.IntensiveDataTransferOnMonitor;
import schedule.monitors.LacksRecentLocationMonitor;
import schedule.monitors.ScreenOffMonitor;
import schedule.monitors.ScreenOnMonitor;
import schedule.monitors.SignificantLocationAndTimeChangeMonitor;
import schedule.monitors.SignificantMotionMonitor;
import schedule.monitors.WifiConnectedMonitor;
import schedule.monitors.WifiOffMonitor;
import schedule.monitors.WifiOnMonitor;
import app.cache.ClientProvider;
import app.measurement.FetchStatus;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class ConnectionMonitor {
    /**
     * Resolves the name with Enum.valueOf before any measurement runs, so a name that matches no
     * constant throws IllegalArgumentException and a null name throws NullPointerException.
     */
    public boolean hasMeasurementRelatedToEventName(String eventName) {
        return this.hasMeasurementRelatedToEvent(ConnectionTrigger.valueOf(eventName));
    }

    /**
     * Runs the event's measurement and reports whether the resulting fetch status maps back to
     * this same trigger. Because the two members of a pair share one measurement, SCREEN_ON and
     * SCREEN_OFF run the same task, and only the one the status maps to returns true.
     */
    public boolean hasMeasurementRelatedToEvent(ConnectionTrigger event) {
        String message = "hasMeasurementRelatedToEvent() called with: event = [" + event + "]";

        // A null event counts as related to any measurement, while EMPTY and triggers with no
        // measurement, such as SIGNIFICANT_MOTION, count as related to none.
        if (event == null) {
            return true;
        }

        if (event == ConnectionTrigger.EMPTY) {
            return false;
        }

        ResultTask measurement = event.measurement;
        if (measurement == null) {
            return false;
        }
        // One shared placeholder instruction is created on first use and reused for every later
        // call.
        if (MeasurementInstruction.sInstance == null) {
            MeasurementInstruction.sInstance = new MeasurementInstruction("empty", MeasurementType.EMPTY, false);
        }
        measurement.perform(MeasurementInstruction.sInstance);
        FetchStatus status = measurement.retrieveResult().getFetchStatus();

        // A null status is treated as no match, and it must be caught here because
        // mapFromScheduleManagerEvent calls ordinal() on its argument.
        if (status == null) {
            return false;
        }

        ConnectionTrigger correspondingEvent = ConnectionTrigger.mapFromScheduleManagerEvent(status);
        String message2 = "hasMeasurementRelatedToEvent() correspondingEvent: " + correspondingEvent + " From measurement: " + measurement;

        // Example: with event SCREEN_ON and a status at ordinal 5, the mapped trigger is
        // SCREEN_OFF and the result is false.
        return correspondingEvent == event;
    }

    /**
     * Chooses the mechanism from the routine's class. These rules, including the 60000 ms split,
     * must stay in step with cancelInstruction.
     */
    public void startInstruction(Routine instruction) {
        // Read before the type checks but used only for routines that are neither timed nor
        // one-shot.
        EventMonitor eventMonitor = instruction.eventMonitor;
        // TimedRoutine is tested first. Both TimedRoutine and OneShotInstruction extend
        // NamedMonitorInstruction, and a plain NamedMonitorInstruction falls through to
        // PERIODIC.startMonitoring, which resolves no monitor and returns.
        if (instruction instanceof TimedRoutine) {
            PeriodicReceiver periodicReceiver = PeriodicReceiver.j();
            TimedRoutine timedInstruction = (TimedRoutine) instruction;
            // A missing receiver singleton leads to the throw null below, which raises a
            // NullPointerException.
            if (periodicReceiver != null) {
                String message = "startMonitoring called for instruction: " + timedInstruction;
                if (timedInstruction.period < 60000L) {
                    String message2 = "scheduleInstruction() called with: instruction = [" + timedInstruction + "]";
                    // On Android O and later, short periods go to PeriodicJobService with the
                    // application context. A missing ClientProvider instance aborts with a
                    // NullPointerException before that call is reached.
                    if (DeviceState.isOreoOrLater()) {
                        // Android O+

                        periodicReceiver.h(timedInstruction.name);
                        if (ClientProvider.getInstance() == null) {
                            throw null;
                        }
                        if (Build.VERSION.SDK_INT >= 26)  {
                            PeriodicJobService.g(AppContext.appContext, timedInstruction);
                        } else if (ClientProvider.getInstance() == null) {
                            throw null;
                        }
                    } else {
                        // On older releases a java.util.Timer fires a ReceiverTask for
                        // PeriodicReceiver after delay ms, then with fixed delay every period ms,
                        // and the intent carries the routine name under EXTRAS_ROUTINE_NAME.
                        // Timer.schedule throws IllegalArgumentException for a negative delay or
                        // for a period of 0 or less.
                        periodicReceiver.g(timedInstruction);
                        String routineName = timedInstruction.name;
                        Intent intent = new Intent(AppContext.appContext, PeriodicReceiver.class).putExtra("EXTRAS_ROUTINE_NAME", routineName);
                        String name = timedInstruction.name;
                        long delay = timedInstruction.delay;
                        long period = timedInstruction.period;
                        Timer timer = new Timer();
                        timer.schedule(new ReceiverTask(periodicReceiver, intent), delay, period);
                        periodicReceiver.h(name);
                        // Writes to PeriodicReceiver.timers are made while holding its own monitor.
                        synchronized (PeriodicReceiver.timers) {
                            PeriodicReceiver.timers.put(name, timer);
                        }
                    }
                } else {
                    // Periods of 60000 ms or more use AlarmManager and resume from the time stored
                    // for this routine name, so restarts keep the same period grid.
                    AlarmDatabase alarmDatabase = AlarmDatabase.getInstance();
                    long triggerAt = 0L;
                    long lastCreateTime = alarmDatabase.getLastCreateTime(timedInstruction.name);
                    // A stored time of 0 or less is treated as absent, and the first alarm is set
                    // delay ms from now.
                    if (lastCreateTime > 0L) {
                        if (periodicReceiver.i() == null) throw null;
                        long currentTimeMillis = System.currentTimeMillis();
                        triggerAt = lastCreateTime;
                        if (lastCreateTime < currentTimeMillis) {
                            // Move the trigger to the next period boundary after now
                            long interval = timedInstruction.period;
                            // Example: stored time 1000000, period 60000 and now 1150000 give
                            // (150000 / 60000) + 1 = 3 periods, so triggerAt is 1180000. The
                            // period in this branch is at least 60000, so the division never
                            // divides by zero. A stored time equal to now or later is kept as is.
                            long numPeriods = ((currentTimeMillis - lastCreateTime) / interval) + 1L;
                            triggerAt = lastCreateTime + (numPeriods * interval);
                        }
                    } else {
                        long delay = timedInstruction.delay;
                        if (periodicReceiver.i() == null) throw null;
                        triggerAt = System.currentTimeMillis() + delay;
                    }
                    // The chosen first trigger time is written back so the next start begins from
                    // it; cancelInstruction leaves this value in place.
                    alarmDatabase.setLastCreateTime(timedInstruction.name, triggerAt);
                    String message3 = "setAlarmsForIntent() called with: instruction = [" + timedInstruction + "], triggerAt = [" + triggerAt + "]";
                    // cancelInstruction builds its PendingIntent with PeriodicReceiver.k for the
                    // same name, so names must match exactly.
                    PendingIntent pendingIntent = PeriodicReceiver.k(timedInstruction.name);
                    AlarmManager manager = (AlarmManager) AppContext.appContext.getApplicationContext().getSystemService("alarm");
                    if (manager != null) {
                        try {
                            // Type 1 is AlarmManager.RTC, wall-clock time matching
                            // System.currentTimeMillis, and it does not wake the device. A
                            // SecurityException is caught and dropped, which leaves the routine
                            // without an alarm.
                            manager.setInexactRepeating(1, triggerAt, timedInstruction.period, pendingIntent);
                        } catch (SecurityException e) {}
                    }
                }
            } else {
                throw null;
            }
        } else if (instruction instanceof OneShotInstruction) {
            OneShotReceiver oneShotReceiver = OneShotReceiver.g();
            NamedMonitorInstruction oneShotInstuction = (NamedMonitorInstruction) instruction;
            if (oneShotReceiver != null) {
                String name = oneShotInstuction.name;
                // Nothing is scheduled when oneShotReceiver.h(name) returns true.
                if (!oneShotReceiver.h(name)) {
                    long delay = oneShotInstuction.delay;
                    Intent intent = new Intent(AppContext.appContext, OneShotReceiver.class).putExtra("EXTRAS_ROUTINE_NAME", name);
                    AlarmDatabase alarmDatabase = AlarmDatabase.getInstance();
                    long triggerAt = 0L;
                    if (oneShotReceiver.f() != null) {
                        long currentTimeMillis = System.currentTimeMillis();
                        long lastCreateTime = alarmDatabase.getLastCreateTime(name);
                        triggerAt = lastCreateTime;
                        // The stored time leads to one of three cases. At 0 or less, triggerAt
                        // becomes now plus delay. At or before now, the intent goes straight to
                        // the receiver and the method returns without storing anything or setting
                        // an alarm. In the future, it is kept and written back unchanged. Example:
                        // delay 5000 with no stored time gives now + 5000.
                        if (lastCreateTime <= 0L) {
                            triggerAt = delay + currentTimeMillis;
                        } else if (lastCreateTime <= currentTimeMillis) {
                            oneShotReceiver.e(intent);
                            oneShotReceiver.i(name);
                            return;
                        }
                        alarmDatabase.setLastCreateTime(name, triggerAt);
                        AlarmManager manager = (AlarmManager) AppContext.appContext.getApplicationContext().getSystemService("alarm");
                        if (manager != null) {
                            // Uses request code 2020 with FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE,
                            // and the routine name travels in the EXTRAS_ROUTINE_NAME extra.
                            PendingIntent broadcast = PendingIntent.getBroadcast(AppContext.appContext, 2020, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            try {
                                // Type 1 is RTC, as in the periodic branch, and a
                                // SecurityException likewise ends the call with no alarm.
                                manager.set(1, triggerAt, broadcast);
                                return;
                            } catch (SecurityException e) {
                                return;
                            }
                        }
                        return;
                    } else {
                        throw null;
                    }
                }
            } else {
                throw null;
            }
        } else {
            // Event-based routines delegate to their EventMonitor, normally the ConnectionTrigger
            // that Routine resolved from its name.
            eventMonitor.startMonitoring();
        }
    }

    /**
     * Undoes startInstruction using the same class and period tests, so a routine must keep its
     * type and period between the two calls for the matching mechanism to be reached.
     */
    public void cancelInstruction(Routine instruction) {
        EventMonitor eventMonitor = instruction.eventMonitor;
        if (instruction instanceof TimedRoutine) {
            PeriodicReceiver periodicReceiver2 = PeriodicReceiver.j();
            TimedRoutine timedInstruction = (TimedRoutine) instruction;
            if (periodicReceiver2 != null) {

                String message = "stopMonitoring() called with: timeBasedMonitorInstruction = [" + timedInstruction + "]";
                TimedRoutine timedInstruction2 = timedInstruction;
                if (timedInstruction2.period < 60000L) {
                    String message2 = "cancelInstruction() called with: instruction = [" + timedInstruction + "]";
                    if (DeviceState.isOreoOrLater()) {
                        // Android O+
                        periodicReceiver2.g(timedInstruction);
                    } else {
                        // Pre-Android O
                        periodicReceiver2.h(timedInstruction2.name);
                    }
                } else {
                    AlarmManager manager = (AlarmManager) AppContext.appContext.getApplicationContext().getSystemService("alarm");
                    if (manager != null) {
                        // PeriodicReceiver.k rebuilds the PendingIntent for this name, and cancel
                        // removes any alarm matching it. The stored time in AlarmDatabase is not
                        // cleared, so a later start resumes from it.
                        manager.cancel(PeriodicReceiver.k(timedInstruction2.name));
                    }
                }
            } else {
                throw null;
            }
        } else if (instruction instanceof OneShotInstruction) {
            OneShotReceiver oneShotReceiver = OneShotReceiver.g();
            NamedMonitorInstruction oneShotInstruction = (NamedMonitorInstruction) instruction;
            if (oneShotReceiver != null) {
                // Sends the receiver an intent built like the one in startInstruction, with the
                // routine name under EXTRAS_ROUTINE_NAME.
                oneShotReceiver.e(new Intent(AppContext.appContext, OneShotReceiver.class).putExtra("EXTRAS_ROUTINE_NAME", oneShotInstruction.name));
            } else {
                throw null;
            }
        } else {
            // Other routines stop through their EventMonitor; for PERIODIC this returns at once.
            eventMonitor.stopMonitoring();
        }
    }

    /**
     * Each constant names an event kind and the class that monitors it, and as an EventMonitor
     * itself it forwards start and stop to that class's instance.
     */
    public enum ConnectionTrigger implements EventMonitor {
        /**
         * EMPTY has no monitor class and is what unmapped statuses become. Starting or stopping it
         * throws IllegalArgumentException from checkInstantiated.
         */
        EMPTY(null),
        ONE_SHOT(OneShotReceiver.class),
        PERIODIC(PeriodicReceiver.class),
        REFRESH_BASE_ROUTINES(NoOpMonitor.class),
        SCREEN_ON(ScreenOnMonitor.class),
        SCREEN_OFF(ScreenOffMonitor.class),
        BATTERY_LOW(BatteryLowReceiver.class),
        BATTERY_OKAY(BatteryOkayReceiver.class),
        WIFI_ON(WifiOnMonitor.class),
        WIFI_OFF(WifiOffMonitor.class),
        WIFI_CONNECTED(WifiConnectedMonitor.class),
        WIFI_DISCONNECTED(WifiDisconnectedReceiver.class),
        CALL_STARTED(CallStartedMonitor.class),
        CALL_ENDED(CallEndedMonitor.class),
        SIGNIFICANT_MOTION(SignificantMotionMonitor.class),
        DEVICE_BOOT(BootReceiver.class),
        DEVICE_SHUTDOWN(DeviceShutdownMonitor.class),
        HAS_RECENT_LOCATION(HasRecentLocationMonitor.class),
        LACKS_RECENT_LOCATION(LacksRecentLocationMonitor.class),
        POWER_CONNECTED(PowerConnectedReceiver.class),
        POWER_DISCONNECTED(PowerDisconnectedReceiver.class),
        SIGNIFICANT_LOCATION_AND_TIME_CHANGE(SignificantLocationAndTimeChangeMonitor.class),
        INTENSIVE_DATA_TRANSFER_OFF(IntensiveDataTransferOffMonitor.class),
        INTENSIVE_DATA_TRANSFER_ON(IntensiveDataTransferOnMonitor.class);

        /**
         * Reassigned by checkInstantiated on every start or stop, and null for ONE_SHOT and
         * PERIODIC.
         */
        public EventMonitor eventMonitor;
        /**
         * Set in both directions in the static block, and null for triggers without a pair.
         */
        public ConnectionTrigger complement;
        /**
         * Shared by both members of a pair. It is null where none was set, which makes
         * hasMeasurementRelatedToEvent return false.
         */
        public ResultTask measurement;

        public final Class<? extends EventMonitor> schedulerType;

        /**
         * Returns a new set of the constants whose monitor class implements ManifestReceiver;
         * EMPTY is skipped because its class is null.
         */
        public static Set<ConnectionTrigger> getEventsWithManifestReceivers() {
            Set<ConnectionTrigger> events = new HashSet<>();
            for (ConnectionTrigger event : values()) {
                if (event.isRegisteredInManifest()) {
                    events.add(event);
                }
            }
            return events;
        }

        private ConnectionTrigger(Class<? extends EventMonitor> schedulerType) {
            this.schedulerType = schedulerType;
        }

        static {
            // Pairs must be linked before measurements are set, since setMeasurement copies only
            // to an existing complement. Moving the setMeasurement calls above this would leave
            // SCREEN_OFF and the other second members without a measurement.
            SCREEN_ON.setComplement(SCREEN_OFF);

            BATTERY_LOW.setComplement(BATTERY_OKAY);

            WIFI_ON.setComplement(WIFI_OFF);

            DEVICE_BOOT.setComplement(DEVICE_SHUTDOWN);

            WIFI_CONNECTED.setComplement(WIFI_DISCONNECTED);

            CALL_STARTED.setComplement(CALL_ENDED);

            POWER_CONNECTED.setComplement(POWER_DISCONNECTED);

            HAS_RECENT_LOCATION.setComplement(LACKS_RECENT_LOCATION);

            INTENSIVE_DATA_TRANSFER_OFF.setComplement(INTENSIVE_DATA_TRANSFER_ON);

            // Setting one side covers both; for example, CALL_ENDED's measurement also becomes
            // CALL_STARTED's.
            SCREEN_ON.setMeasurement(MeasurementType.SCREEN_ON_OFF);
            WIFI_ON.setMeasurement(MeasurementType.WIFI_ON_OFF);
            WIFI_CONNECTED.setMeasurement(MeasurementType.WIFI_CONNECTED);
            POWER_CONNECTED.setMeasurement(MeasurementType.POWER_ON_OFF);
            DEVICE_BOOT.setMeasurement(MeasurementType.DEVICE_ON_OFF);
            CALL_ENDED.setMeasurement(MeasurementType.CALL_IN_OUT);
            HAS_RECENT_LOCATION.setMeasurement(MeasurementType.CHECK_HAS_RECENT_LOCATION);
            BATTERY_LOW.setMeasurement(MeasurementType.CHECK_BATTERY_LEVEL);
            INTENSIVE_DATA_TRANSFER_OFF.setMeasurement(MeasurementType.CHECK_INTENSIVE_DATA_TRANSFER);
        }

        /**
         * Maps schedulerType to that class's single instance. NoOpMonitor is a fresh object on
         * each call, and ONE_SHOT or PERIODIC get null so their start and stop do nothing. Any
         * other class, including EMPTY's null, throws IllegalArgumentException, and the return
         * value is always true.
         */
        private boolean checkInstantiated() {
            Class<? extends EventMonitor> schedulerType = this.schedulerType;

            if (schedulerType == ScreenOnMonitor.class) {
                // Created on first use and cached in ScreenOnMonitor.instance.
                ScreenOnMonitor m = ScreenOnMonitor.instance;
                if (m == null) {
                    m = new ScreenOnMonitor();
                    ScreenOnMonitor.instance = m;
                }
                eventMonitor = m;
            } else if (schedulerType == ScreenOffMonitor.class) {
                eventMonitor = ScreenOffMonitor.getInstance();
            } else if (schedulerType == BootReceiver.class) {
                eventMonitor = BootReceiver.e();
            } else if (schedulerType == DeviceShutdownMonitor.class) {
                eventMonitor = DeviceShutdownMonitor.getInstance();
            } else if (schedulerType == BatteryLowReceiver.class) {
                eventMonitor = BatteryLowReceiver.e();
            } else if (schedulerType == BatteryOkayReceiver.class) {
                eventMonitor = BatteryOkayReceiver.e();
            } else if (schedulerType == WifiOnMonitor.class) {
                eventMonitor = WifiOnMonitor.Holder.INSTANCE;
            } else if (schedulerType == WifiOffMonitor.class) {
                eventMonitor = WifiOffMonitor.Holder.INSTANCE;
            } else if (schedulerType == WifiDisconnectedReceiver.class) {
                eventMonitor = WifiDisconnectedReceiver.e();
            } else if (schedulerType == WifiConnectedMonitor.class) {
                eventMonitor = WifiConnectedMonitor.getInstance();
            } else if (schedulerType == CallStartedMonitor.class) {
                eventMonitor = CallStartedMonitor.getInstance();
            } else if (schedulerType == CallEndedMonitor.class) {
                eventMonitor = CallEndedMonitor.getInstance();
            } else if (schedulerType == SignificantMotionMonitor.class) {
                eventMonitor = SignificantMotionMonitor.getInstance();
            } else if (schedulerType == PowerConnectedReceiver.class) {
                eventMonitor = PowerConnectedReceiver.e();
            } else if (schedulerType == PowerDisconnectedReceiver.class) {
                eventMonitor = PowerDisconnectedReceiver.e();
            } else if (schedulerType == HasRecentLocationMonitor.class) {
                eventMonitor = HasRecentLocationMonitor.Holder.INSTANCE;
            } else if (schedulerType == LacksRecentLocationMonitor.class) {
                eventMonitor = LacksRecentLocationMonitor.Holder.INSTANCE;
            } else if (schedulerType == NoOpMonitor.class) {
                eventMonitor = new NoOpMonitor();
            } else if (schedulerType == SignificantLocationAndTimeChangeMonitor.class) {
                eventMonitor = SignificantLocationAndTimeChangeMonitor.getInstance();
            } else if (schedulerType == PeriodicReceiver.class) {
                eventMonitor = null;
            } else if (schedulerType == IntensiveDataTransferOffMonitor.class) {
                eventMonitor = IntensiveDataTransferOffMonitor.Holder.INSTANCE;
            } else if (schedulerType == IntensiveDataTransferOnMonitor.class) {
                eventMonitor = IntensiveDataTransferOnMonitor.Holder.INSTANCE;
            } else {
                if (schedulerType != OneShotReceiver.class) {
                    throw new IllegalArgumentException("Unknown scheduler type: " + this.schedulerType);
                }
                eventMonitor = null;
            }
            return true;
        }

        /**
         * Returns false rather than throwing for EMPTY, whose schedulerType is null.
         */
        private boolean isRegisteredInManifest() {
            return schedulerType != null && ManifestReceiver.class.isAssignableFrom(this.schedulerType);
        }

        /**
         * Maps by ordinal: statuses at positions 1 to 23 become the trigger at the same position
         * in this enum, from ONE_SHOT to INTENSIVE_DATA_TRANSFER_ON, and position 0 or any later
         * one becomes EMPTY. Reordering or inserting constants in either enum changes the mapping,
         * and a null status throws NullPointerException.
         */
        public static ConnectionTrigger mapFromScheduleManagerEvent(FetchStatus event) {
            switch (event.ordinal())
            {
                case 1: {
                    return ONE_SHOT;
                }
                case 2: {
                    return PERIODIC;
                }
                case 3: {
                    return REFRESH_BASE_ROUTINES;
                }
                case 4: {
                    return SCREEN_ON;
                }
                case 5: {
                    return SCREEN_OFF;
                }
                case 6: {
                    return BATTERY_LOW;
                }
                case 7: {
                    return BATTERY_OKAY;
                }
                case 8: {
                    return WIFI_ON;
                }
                case 9: {
                    return WIFI_OFF;
                }
                case 10: {
                    return WIFI_CONNECTED;
                }
                case 11: {
                    return WIFI_DISCONNECTED;
                }
                case 12: {
                    return CALL_STARTED;
                }
                case 13: {
                    return CALL_ENDED;
                }
                case 14: {
                    return SIGNIFICANT_MOTION;
                }
                case 15: {
                    return DEVICE_BOOT;
                }
                case 16: {
                    return DEVICE_SHUTDOWN;
                }
                case 17: {
                    return HAS_RECENT_LOCATION;
                }
                case 18: {
                    return LACKS_RECENT_LOCATION;
                }
                case 19: {
                    return POWER_CONNECTED;
                }
                case 20: {
                    return POWER_DISCONNECTED;
                }
                case 21: {
                    return SIGNIFICANT_LOCATION_AND_TIME_CHANGE;
                }
                case 22: {
                    return INTENSIVE_DATA_TRANSFER_OFF;
                }
                case 23: {
                    return INTENSIVE_DATA_TRANSFER_ON;
                }
            }
            return EMPTY;
        }

        /**
         * Links both ways, so each pair needs only one call.
         */
        private void setComplement(ConnectionTrigger complement) {
            this.complement = complement;
            complement.complement = this;
        }

        /**
         * Also copies the measurement to the complement when one is already linked.
         */
        private void setMeasurement(ResultTask measurement) {
            this.measurement = measurement;
            if (this.complement != null) {
                ConnectionTrigger complement = this.complement;
                complement.measurement = measurement;
            }
        }

        public ConnectionTrigger getComplement() {
            if (this.complement == null) {
                throw new IllegalArgumentException("This event does not have a complement");
            }
            return this.complement;
        }

        public boolean hasComplement() {
            return this.complement != null;
        }

        /**
         * Throws NullPointerException for EMPTY, whose schedulerType is null.
         */
        public boolean isTimeBased() {
            return TimeBasedMonitor.class.isAssignableFrom(this.schedulerType);
        }

        @Override
        public void startMonitoring() {
            // Resolves the monitor first, and a null result for ONE_SHOT or PERIODIC makes this a
            // no-op.
            checkInstantiated();
            EventMonitor monitor = this.eventMonitor;
            if (monitor == null) {
                return;
            }
            monitor.startMonitoring();
        }

        @Override
        public void stopMonitoring() {
            // PERIODIC returns before any lookup.
            if (this == PERIODIC) {
                return;
            }

            checkInstantiated();
            if (eventMonitor == null) {
                return;
            }
            eventMonitor.stopMonitoring();
        }
    }
}
