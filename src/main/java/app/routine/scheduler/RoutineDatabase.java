/*
 * Keeps routines in one SQLite table whose columns, and the version that added each, come from the
 * Column enum. A lazily created singleton owns a SQLiteOpenHelper that builds the table and adds
 * columns on upgrade. When moving from a version before 4025, the helper also fills LAST_RUN from
 * the alarms database. Query methods build SQL from Column names and turn rows into schedule
 * routines or measurement instructions, while insert and update methods set the event, waiting and
 * interrupted flags per row. A routine can span several rows, one per event, so updates select by
 * NAME and touch every matching row.
 */
package app.routine.scheduler;

import static app.routine.scheduler.RoutineDatabase.Column.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.cache.store.MetricField;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.Task;
import app.util2.AppContext;
import schedule.ConnectionMonitor;
import schedule.ConnectionMonitor.ConnectionTrigger;
import schedule.OneShotInstruction;
import schedule.TimedRoutine;
import app.jobs2.AlarmDatabase;
import app.telemetry.storage.DatabaseProvider;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A database to store the routines.  Provides methods for adding routines and for querying
 * them by schedule, event and measurement.
 */

public class RoutineDatabase implements DatabaseProvider {
    /**
     * Matches the highest version in Column (LAST_RUN, 4025); SQLiteOpenHelper compares it with
     * the stored version to decide between onUpgrade and onDowngrade.
     */
    public static final int TABLE_VERSION = 4025;
    public RoutineOpenHelper openHelper;

    /**
     * Reports whether each of the two updates in interruptRoutines changed any rows; as an inner
     * class it is created through a RoutineDatabase instance.
     */
    public class InterruptResult {

        public final boolean wasInterrupted;
        public final boolean wasRestored;

        public InterruptResult(boolean wasInterrupted, boolean wasRestored) {
            this.wasInterrupted = wasInterrupted;
            this.wasRestored = wasRestored;
        }
    }

    public static EnumSet<MeasurementType> videoTestTypes = EnumSet.of(
    MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
    MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST,
    MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST,
    MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST
    );

    /**
     * Each constant gives a column name, its Java type and the table version that added it: 4000
     * for the base set, then LISTENER_REQD at 4002, SAVE at 4023, IS_WAITING at 4024 and LAST_RUN
     * at 4025. The constant names are used directly as SQL column names.
     */
    public enum Column implements MetricField {
        NAME(String.class, 4000),
        VERSION(Integer.class, 4000),
        EVENT(String.class, 4000),
        PDC_DELAY(Integer.class, 4000),
        PDC_PERIOD(Integer.class, 4000),
        PDC_WAKE(Integer.class, 4000),
        SCHEDULE(String.class, 4000),
        INTERRUPTER(Integer.class, 4000),
        IS_WAITING(Integer.class, 4024),
        MEASUREMENT(String.class, 4000),
        SAVE(Boolean.class, 4023),
        LISTENER_REQD(Integer.class, 4002),
        INTERRUPTED(Integer.class, 4000),
        LAST_RUN(Integer.class, 4025),;

        public final int version;
        public final Class type;

        Column(Class type, int version) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }

        /**
         * Hands every constant to AppContext.columnDefinitions to form the column part of the
         * create statement.
         */
        public static String getFieldList() {
            return AppContext.columnDefinitions(Column.values());
        }

        /**
         * Hands the version range, the table name and all constants to
         * AppContext.buildAlterStatements; onUpgrade runs the returned statements one by one.
         */
        public static List<String> getFieldUpdateList(int oldVersion, int newVersion, String tableName) {
            return AppContext.buildAlterStatements(oldVersion, newVersion, tableName, Column.values());
        }
    }

    public enum InterruptState {INTERRUPTED, NOT_INTERRUPTED};
    public static final String ROUTINES_TABLE = "routines";

    public static RoutineDatabase instance;

    /**
     * Creation and return happen under the class lock, so concurrent first calls share one
     * instance. AppContext.appContext must already be set, because the constructor builds the
     * helper with it.
     */
    public static RoutineDatabase getInstance() {
        synchronized (RoutineDatabase.class){
            if(instance == null){
                instance = new RoutineDatabase();
            }
            return instance;
        }
    }

    public RoutineDatabase() {
        openHelper = new RoutineOpenHelper(AppContext.appContext);
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // If opening fails with SQLiteException, the helper is closed and opening is tried once
        // more; a second failure propagates to the caller.
        SQLiteDatabase db;
        try {
            db = openHelper.getWritableDatabase();
        }catch (SQLiteException e){
            openHelper.close();
            db = openHelper.getWritableDatabase();
        }
        return db;
    }

    public class RoutineOpenHelper extends SQLiteOpenHelper {
        public RoutineOpenHelper(Context context) {
            // The routines name serves as the database file name as well as the table name, and
            // TABLE_VERSION drives the upgrade path.
            super(context, ROUTINES_TABLE, null, TABLE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // _id is an autoincrement key, so several rows with the same NAME stay distinct.
            String sql = new StringBuilder()
            .append("create table ")
            .append(ROUTINES_TABLE)
            .append(" (")
            .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append(Column.getFieldList())
            .append(" )")
            .toString();

            try {
                db.execSQL(sql);
            }catch(Exception e){}
        }

        @Override
        public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion){
            // Each statement runs in its own try, so one that fails does not stop the rest.
            for(String sql : Column.getFieldUpdateList(newVersion, oldVersion, ROUTINES_TABLE)){
                try {
                    db.execSQL(sql);
                }catch(Exception e){}
            }

            // Derive each routine's last run from its alarm's last create time minus the routine's period.
            if(oldVersion < 4025){
                // Its return value is unused; the call comes before AlarmDatabase.database is
                // read.
                AlarmDatabase.getInstance();
                Cursor cursor = AlarmDatabase.database.rawQuery("select NAME,LAST_CREATE_TIME from alarms", null);
                // Keys are alarm names; if the alarms table holds the same name twice, the row
                // read later wins.
                Map<String, Long> alarmNames = new HashMap<>();
                if(cursor.moveToFirst()){
                    do{
                        alarmNames.put(cursor.getString(0), cursor.getLong(1));
                    }while(cursor.moveToNext());
                }
                cursor.close();
                for(String name: alarmNames.keySet()){
                    Long LastRunTime = alarmNames.get(name);
                    Long PDCPeriod = null;
                    try {
                        // A fresh statement is compiled per name. When no routine row has that
                        // name with a positive period, simpleQueryForLong throws
                        // SQLiteDoneException, which is a SQLiteException. PDCPeriod then stays
                        // null and the name is skipped.
                        SQLiteStatement statement = db.compileStatement("select " + PDC_PERIOD + " from " + ROUTINES_TABLE + " where " + NAME + "=? AND "+ PDC_PERIOD+">0");
                        statement.bindString(1, String.valueOf(name));
                        PDCPeriod = statement.simpleQueryForLong();
                    }catch (SQLiteException e){
                    }
                    if(PDCPeriod == null){
                        continue;
                    }
                    ContentValues cv = new ContentValues(1);
                    // Worked example: an alarm last created at 10000 for a routine with PDC_PERIOD
                    // 3000 gives LAST_RUN 7000, one period earlier. Every row with that NAME gets
                    // the same value.
                    cv.put(LAST_RUN.name(), (LastRunTime - PDCPeriod));
                    db.update(ROUTINES_TABLE, cv, NAME + " = ?", new String[]{String.valueOf(name)});
                }
            }
        }

        @Override
        public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion){
            // Reuses the upgrade path, so a downgrade runs the same statements instead of
            // SQLiteOpenHelper's default, which throws.
            onUpgrade(db, oldVersion, newVersion);
        }

    }


    /**
     * Reads columns in fixed order: 0 is the name, 1 the delay and 2 the period. A row with a
     * period of 0 or less becomes a OneShotInstruction, so ("a", 60, 0) yields a one-shot and
     * ("a", 60, 900) a TimedRoutine. Results are appended to the given list, which is returned,
     * and the caller must close the cursor.
     */
    public final List<schedule.Routine> readRoutines(List<schedule.Routine> routines, Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                long period = cursor.getLong(2);
                if (period > 0) {
                    routines.add(new TimedRoutine(cursor.getString(0), cursor.getLong(1), period));
                } else {
                    routines.add(new OneShotInstruction(cursor.getString(0), cursor.getLong(1)));
                }
            } while (cursor.moveToNext());
        }
        return routines;
    }

    /**
     * Only NAME and SAVE are set here; EVENT and the measurement columns are added by
     * insertRoutine or insertEventsToWaitFor2.
     */
    public final ContentValues toContentValues(Routine routine) {
        ContentValues cv = new ContentValues();
        cv.put(NAME.name(), routine.name);
        cv.put(Column.SAVE.name(), routine.save);
        return cv;
    }

    /**
     * Unknown names give null instead of throwing. A null string is not covered by the catch,
     * since Enum.valueOf throws NullPointerException for it; findListenerRoutines avoids this by
     * selecting only non-null MEASUREMENT values.
     */
    public final MeasurementType parseType(String type) {
        MeasurementType result;
        try {
            result = MeasurementType.valueOf(type);
        } catch (IllegalArgumentException e) {
            result = null;
        }
        return result;
    }

    /**
     * amount is appended verbatim after group by, so it must be a valid SQL tail or empty.
     * Grouping by the measurement name makes each type appear once. Names that do not parse are
     * dropped, and every result gets an empty name and false for its last argument.
     */
    public final List<MeasurementInstruction> findListenerRoutines(String amount) {
        List<MeasurementInstruction> result = new ArrayList<MeasurementInstruction>();
        String query = new StringBuilder().append("select ")
                .append(MEASUREMENT)
                .append(" from ")
                .append(ROUTINES_TABLE)
                .append(" where ")
                .append(MEASUREMENT)
                .append(" is not null  and ")
                .append(LISTENER_REQD)
                .append(" = 1  and ")
                .append(LISTENER_REQD)
                .append(" is not null  group by 1 ")
                .append(amount)
                .append(";")
                .toString();

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                MeasurementType measurementType = parseType(cursor.getString(0));
                if (measurementType != null) {
                    result.add(new MeasurementInstruction("", measurementType, false));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public List<schedule.Routine> loadScheduledRoutines(String routineName) {
        List<schedule.Routine> result = new ArrayList<schedule.Routine>();

        SQLiteDatabase db = getDatabase();

        // Only NAME is a bound parameter; the two schedule values are written in as quoted
        // literals from the ConnectionTrigger constants' string form. Grouping on the fixed NAME
        // leaves at most one row, so the list holds zero or one routine.
        String query = new StringBuilder()
            .append("select ")
            .append(NAME)
            .append(", ")
            .append(PDC_DELAY)
            .append(", ")
            .append(PDC_PERIOD)
            .append("  from ")
            .append(ROUTINES_TABLE)
            .append(" where ")
            .append(NAME)
            .append(" = ? and ")
            .append(SCHEDULE)
            .append(" is not null  and (")
            .append(SCHEDULE)
            .append(" = '")
            .append(ConnectionTrigger.PERIODIC)
            .append("' ")
            .append(" or ")
            .append(SCHEDULE)
            .append(" = '")
            .append(ConnectionTrigger.ONE_SHOT)
            .append("')  group by 1 ;")
            .toString();

        // String.valueOf turns a null routineName into the text null, so no row matches unless a
        // routine is literally named that.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(routineName)});

        readRoutines(result, cursor);

        cursor.close();

        return result;
    }

    public final void insertRoutine(Routine routine, ContentValues cv, String event) {
        // Copies cv so the added columns do not change the caller's values.
        ContentValues content = new ContentValues(cv);
        content.put(EVENT.name(), event);
        Task measurement = routine.measurement;
        // A MeasurementType is unwrapped through getMeasurement before its type name is stored;
        // any other Task is used as is.
        content.put(MEASUREMENT.name(), (measurement instanceof MeasurementType ? ((MeasurementType) measurement).getMeasurement() : measurement).getType().name());
        // LISTENER_REQD is 1 when the unwrapped measurement implements ListenerProvider, which is
        // the condition findListenerRoutines selects on.
        content.put(LISTENER_REQD.name(), (measurement instanceof MeasurementType ? ((MeasurementType) measurement).getMeasurement() : measurement) instanceof ListenerProvider ? 1 : 0);
        getDatabase().insert(ROUTINES_TABLE, null, content);
    }

    /**
     * Inserts one row per event from a fresh copy of content, with EVENT set and IS_WAITING at 0;
     * an empty list inserts nothing.
     */
    public final void insertEventsToWaitFor2(List<ConnectionTrigger> events, ContentValues content) {
        String message = "insertEventsToWaitFor()" + " called with: " + "events = [" + events + "], content = [" + content + "]";
        SQLiteDatabase db = getDatabase();
        for (ConnectionMonitor.ConnectionTrigger e : events) {
            ContentValues cv = new ContentValues(content);
            cv.put(EVENT.name(), e.name());
            cv.put(IS_WAITING.name(), 0);
            db.insert(ROUTINES_TABLE, null, cv);
        }
    }

    /**
     * Runs two updates keyed on routines that have a row for this event. The first sets
     * INTERRUPTED to 1 on every row of routines whose row for the event has INTERRUPTER 1,
     * skipping their rows where INTERRUPTER is 0. The second sets INTERRUPTED to 0 on every row of
     * routines whose row for the event has INTERRUPTER 0. Because the second runs last, a routine
     * with both kinds of row for the event ends with all rows at 0.
     */
    public InterruptResult interruptRoutines(String event) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();

        cv.put(INTERRUPTED.name(), 1);
        String interruptingRoutineSelection = new StringBuilder()
        .append(NAME)
        .append(" in (")
        .append("select ")
        .append(NAME)
        .append(" from ")
        .append(ROUTINES_TABLE)
        .append(" where ")
        .append(EVENT)
        .append(" = ? AND ")
        .append(INTERRUPTER)
        .append(" = 1)")
        .append(" AND ")
        .append("(")
        .append(INTERRUPTER)
        .append(" <> 0 or ")
        .append(INTERRUPTER)
        .append(" is null")
        .append(")")
        .toString();
        int numInterruptedRoutines = db.update(ROUTINES_TABLE, cv, interruptingRoutineSelection, new String[]{String.valueOf(event)});

        ContentValues cv2 = new ContentValues();
        cv2.put(INTERRUPTED.name(), 0);

        String interruptingRoutineSelection2 = new StringBuilder()
        .append(NAME)
        .append(" in (")
        .append("select ")
        .append(NAME)
        .append(" from ")
        .append(ROUTINES_TABLE)
        .append(" where ")
        .append(EVENT)
        .append(" = ? AND ")
        .append(INTERRUPTER)
        .append(" = 0) ")
        .toString();
        int numRestoredRoutines = db.update(ROUTINES_TABLE, cv2, interruptingRoutineSelection2, new String[]{String.valueOf(event)});

        // Each flag is true when its update changed at least one row, and both can be true for one
        // event.
        return new InterruptResult(numInterruptedRoutines > 0, numRestoredRoutines > 0);
    }

    /**
     * With waiting true, only the row for the given event is marked; with false, every row of the
     * routine is cleared. IS_WAITING>=0 skips rows where the value is null or negative, so those
     * rows are never changed here. Example: setRoutineWaiting("r", X, false) resets both the X and
     * Y rows of r to 0.
     */
    public void setRoutineWaiting(String routineName, ConnectionTrigger eventToWaitFor, boolean waiting) {
        String message = "setRoutineWaitingState()" + " called with: " + "routineName = [" + routineName + "], eventToWaitFor = [" + eventToWaitFor + "], waiting = [" + waiting + "]";
        ContentValues values = new ContentValues();
        values.put(IS_WAITING.name(), waiting ? 1 : 0);

        // The argument count follows the condition below, which has a second placeholder only when
        // waiting is true.
        String[] whereArgs = waiting
                ? new String[]{String.valueOf(routineName), String.valueOf(eventToWaitFor)}
                : new String[]{String.valueOf(routineName)};
        getDatabase().update(ROUTINES_TABLE,
        values,
        NAME + "=? AND " +
        IS_WAITING + ">=0 " +
        (waiting ? ("AND " + EVENT + "=?") : ""),
        whereArgs);
    }
}
