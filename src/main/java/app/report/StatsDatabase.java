/*
 * Keeps a log of upload attempts in a SQLite table named "sending", one row per attempt, and
 * answers when each schedule last sent. getInstance lazily builds one shared StatsDatabase. Its
 * constructor creates the open helper, and getInstance then opens the writable database into a
 * static field that the query methods read. UploadRecord collects the figures for one attempt, and
 * save inserts them as a row. The SendingColumn enum supplies both the column list for the create
 * statement and the per-version statements run on upgrade.
 */
package app.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cache.store.MetricField;
import app.telemetry.storage.DatabaseProvider;

import app.util2.AppContext;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StatsDatabase implements DatabaseProvider {
    /**
     * Static and assigned by each constructor call; getInstance relies on the constructor having
     * run before it calls getWritableDatabase.
     */
    public static DatabaseHelper helper;
    public static StatsDatabase instance;
    /**
     * Null until getInstance runs. latestTime, latestPartialTime and touchLatest use it directly
     * without calling getInstance, so getInstance must come first.
     */
    public static SQLiteDatabase database;

    public StatsDatabase() {
        helper = new DatabaseHelper(AppContext.appContext);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Runs the same statements as an upgrade, so a lower stored version does not reach
         * SQLiteOpenHelper's default downgrade, which throws.
         */
        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            onUpgrade(database, oldVersion, newVersion);
        }

        public DatabaseHelper(Context context) {
            super(context, "sending", null, 71000000);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // The table gets an autoincrement _id plus one column per SendingColumn. Any failure
            // from execSQL is swallowed, and onCreate still returns normally.
            StringBuilder query = new StringBuilder("create table sending (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            query.append(SendingColumn.getFieldList());
            query.append(" )");
            try {
                database.execSQL(query.toString());
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Each statement runs on its own, so one failing statement neither stops the rest nor
            // aborts the upgrade.
            for (String statement : SendingColumn.getFieldUpdateList(newVersion, oldVersion, "sending")) {
                try {
                    database.execSQL(statement);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Figures for one upload attempt; Uploader.send fills one in and calls save once per attempt,
     * whether the request succeeded, got an error code or threw.
     */
    public static class UploadRecord {
        public String tableName;
        public long time;
        public long bytes;
        public long duration;
        public long maxId;
        public long minId;
        public long maxTime;
        public long minTime;
        public long rows;
        public Uploader.Frequency schedule;
        public long uncompressedBytes;
        /**
         * One entry per request. send adds a code of 0 when the request threw, and it adds a row
         * count only when a response came back.
         */
        public final List<Integer> responseCodes = new ArrayList<>();
        public final List<Integer> rowCounts = new ArrayList<>();

        public UploadRecord addResponseCode(int code) {
            this.responseCodes.add(Integer.valueOf(code));
            return this;
        }

        public UploadRecord addRowCount(int count) {
            this.rowCounts.add(Integer.valueOf(count));
            return this;
        }

        /**
         * Before inserting, passes the sending table and a limit of 1000 to AppContext.trimTable.
         * Both lists are stored as JSON array text, so response codes [500, 204] become
         * "[500,204]".
         */
        public void save() {
            StatsDatabase statsDatabase = getInstance();
            AppContext.trimTable(statsDatabase, "sending", 1000L);
            ContentValues contentValues = new ContentValues();
            contentValues.put(SendingColumn.TABLE_NAME.toString(), this.tableName);
            contentValues.put(SendingColumn.TIME.toString(), Long.valueOf(this.time));
            contentValues.put(SendingColumn.DURATION.toString(), Long.valueOf(this.duration));
            contentValues.put(SendingColumn.ROWS.toString(), Long.valueOf(this.rows));
            contentValues.put(SendingColumn.BYTES.toString(), Long.valueOf(this.bytes));
            contentValues.put(SendingColumn.UNCOMPRESSED_BYTES.toString(), Long.valueOf(this.uncompressedBytes));
            contentValues.put(SendingColumn.MAX_ID.toString(), Long.valueOf(this.maxId));
            contentValues.put(SendingColumn.MIN_ID.toString(), Long.valueOf(this.minId));
            contentValues.put(SendingColumn.MIN_TIME.toString(), Long.valueOf(this.minTime));
            contentValues.put(SendingColumn.MAX_TIME.toString(), Long.valueOf(this.maxTime));
            contentValues.put(SendingColumn.ROWS_ARRAY.toString(), new JSONArray(this.rowCounts).toString());
            contentValues.put(SendingColumn.RESPONSE_CODES.toString(), new JSONArray(this.responseCodes).toString());
            // schedule must be non-null here, or name() throws before the row is inserted.
            contentValues.put(SendingColumn.SCHEDULE.toString(), this.schedule.name());
            // A batch counts as partly sent when any attempt got a 2xx response
            boolean partialSuccess = false;
            for (Integer responseCode : this.responseCodes) {
                int code = responseCode.intValue();
                // With codes [0, 503, 201] the loop stops at 201 and stores true; an empty list
                // stores false.
                boolean isSuccess = code >= 200 && code < 300;
                if (isSuccess) {
                    partialSuccess = true;
                    break;
                }
            }
            contentValues.put(SendingColumn.PARTIAL_SUCCESS.toString(), Boolean.valueOf(partialSuccess));
            StatsDatabase.database.insert("sending", null, contentValues);
        }
    }

    public static StatsDatabase getInstance() {
        if (instance == null || database == null) {
            synchronized (StatsDatabase.class) {
                if (instance == null) {
                    instance = new StatsDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Returns the newest TIME among rows for the schedule, matched by its enum name inside a
     * quoted literal.
     */
    public long latestTime(Uploader.Frequency frequency) {
        StringBuilder query = new StringBuilder("select max(");
        query.append(SendingColumn.TIME);
        query.append(") from ");
        query.append("sending");
        query.append(" where ");
        query.append(SendingColumn.SCHEDULE);
        query.append("='");
        query.append(frequency.name());
        query.append("'");
        return database.compileStatement(query.toString()).simpleQueryForLong();
    }

    /**
     * Same as latestTime, but it counts only rows whose PARTIAL_SUCCESS was stored as 1, that is,
     * attempts with at least one 2xx code.
     */
    public long latestPartialTime(Uploader.Frequency frequency) {
        StringBuilder query = new StringBuilder("select max(");
        query.append(SendingColumn.TIME);
        query.append(") from ");
        query.append("sending");
        query.append(" where ");
        query.append(SendingColumn.PARTIAL_SUCCESS);
        query.append("=1 and ");
        query.append(SendingColumn.SCHEDULE);
        query.append("='");
        query.append(frequency.name());
        query.append("'");
        return database.compileStatement(query.toString()).simpleQueryForLong();
    }

    /**
     * Finds the newest partly successful TIME for the schedule, then sets TIME to the current
     * clock on every row of that schedule carrying that exact time. Afterwards latestPartialTime
     * returns the current time for that schedule.
     */
    public void touchLatest(Uploader.Frequency frequency) {
        StringBuilder query = new StringBuilder("select max(");
        query.append(SendingColumn.TIME);
        query.append(") from ");
        query.append("sending");
        query.append(" where ");
        query.append(SendingColumn.PARTIAL_SUCCESS);
        query.append("=1 and ");
        query.append(SendingColumn.SCHEDULE);
        query.append("='");
        // Appends the enum via toString, which for Frequency, having no override, equals the
        // name() used in the other queries.
        query.append(frequency);
        query.append("'");
        long simpleQueryForLong = database.compileStatement(query.toString()).simpleQueryForLong();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SendingColumn.TIME.toString(), Long.valueOf(System.currentTimeMillis()));
        String where = SendingColumn.TIME + "=" + simpleQueryForLong + " and " + SendingColumn.SCHEDULE + "='" + frequency + "'";
        database.update("sending", contentValues, where, null);
    }

    /**
     * Each constant is one column, with its name, its Java type and the version it was added in,
     * exposed through MetricField so AppContext.columnDefinitions and buildAlterStatements can
     * read them.
     */
    public enum SendingColumn implements MetricField {
        TABLE_NAME(String.class, 4000),
        TIME(Long.class, 4000),
        DURATION(Long.class, 4000),
        ROWS(Long.class, 4000),
        UNCOMPRESSED_BYTES(Long.class, 4000),
        BYTES(Long.class, 4000),
        MAX_ID(Long.class, 4000),
        MIN_ID(Long.class, 4000),
        MAX_TIME(Long.class, 4000),
        MIN_TIME(Long.class, 4000),
        ROWS_ARRAY(String.class, 4018),
        RESPONSE_CODES(String.class, 4017),
        PARTIAL_SUCCESS(Boolean.class, 4019),
        SCHEDULE(String.class, 4020);

        public final Class type;
        public final int version;

        SendingColumn(Class type, int version) {
            this.type = type;
            this.version = version;
        }

        public static String getFieldList() {
            return AppContext.columnDefinitions(values());
        }

        public static List<String> getFieldUpdateList(int newVersion, int oldVersion, String tableName) {
            return AppContext.buildAlterStatements(newVersion, oldVersion, tableName, values());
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
    }
}
