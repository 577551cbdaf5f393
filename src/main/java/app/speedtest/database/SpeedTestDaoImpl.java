/*
 * Reads and writes speed test records in the speed_test table. The constructor builds one insert
 * adapter, one delete adapter and two reusable UPDATE statements, and the write methods share
 * these across calls. Each read acquires a pooled RoomSQLiteQuery and binds its arguments, then
 * runs it through DBUtil.query. It maps columns to SpeedTestResult fields by name and closes the
 * cursor and releases the query in a finally block. Column names and bind positions here must
 * agree with the speed_test table created in SpeedTestOpenHelper.
 */
package app.speedtest.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.speedtest2.SpeedTestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps SpeedTestResult rows to the speed_test table. Every write runs inside a transaction that is
 * committed by setTransactionSuccessful() and always ended by endTransaction() in a finally block.
 */
public final class SpeedTestDaoImpl implements ChoiceRecordDao {
    /**
     * The database that every adapter, statement and query in this class runs against; it also
     * owns the transactions opened by the write methods.
     */
    public final RoomDatabase database;
    /**
     * Binds all 15 columns of a SpeedTestResult for insert(); its bind positions must follow the
     * column order written in its own query.
     */
    public final EntityInsertionAdapter<SpeedTestResult> insertionAdapter;
    /**
     * Used only by delete(); it matches rows by id alone.
     */
    public final EntityDeletionOrUpdateAdapter<SpeedTestResult> deletionAdapter;
    /**
     * Reusable UPDATE statement: a caller acquires it, binds both parameters, and must release it
     * in finally so the next call can acquire it again.
     */
    public final SharedSQLiteStatement updateNameStatement;
    /**
     * Same acquire, bind and release pattern as updateNameStatement, used by
     * updateAppPerformance().
     */
    public final SharedSQLiteStatement updateAppPerformanceStatement;

    /**
     * Only defines the write helpers and their SQL text; the statements run later, when the write
     * methods call them.
     */
    public SpeedTestDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SpeedTestResult>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, SpeedTestResult result) {
                // Binding 0 makes nullif(?, 0) in the query yield NULL, so SQLite assigns a fresh
                // AUTOINCREMENT id; any other id is inserted as given. Example: a new result with
                // id 0, in a table whose highest id ever used is 7, is stored with id 8.
                statement.bindLong(1, result.id);
                String name = result.name;
                // Nullable TEXT columns get an explicit NULL when the field is null; the same
                // check repeats for positions 7, 8, 12, 13, 14 and 15.
                if (name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, name);
                }
                // Primitive fields map to NOT NULL columns, so they are bound directly with no
                // null check.
                statement.bindLong(3, result.timeMillis);
                statement.bindDouble(4, result.latitude);
                statement.bindDouble(5, result.longitude);
                statement.bindLong(6, result.networkConnectionTypeInt);
                String networkNameSim = result.networkNameSim;
                if (networkNameSim == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, networkNameSim);
                }
                String networkName = result.networkOperator;
                if (networkName == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, networkName);
                }
                statement.bindLong(9, result.minMedianLatency);
                statement.bindLong(10, result.downloadSpeedTrimmed);
                statement.bindLong(11, result.uploadSpeedTrimmed);
                String publicIp = result.publicIp;
                if (publicIp == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, publicIp);
                }
                String internalIp = result.internalIp;
                if (internalIp == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, internalIp);
                }
                String ssid = result.ssid;
                if (ssid == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, ssid);
                }
                // Stored verbatim as text; nothing in this class parses or checks the string.
                String appPerformance = result.appsPerformanceAsJsonString;
                if (appPerformance == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, appPerformance);
                }
            }

            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a duplicate nonzero id fail with a constraint error, and
                // insert() then skips setTransactionSuccessful, so nothing is written. The 15
                // placeholders line up with bind positions 1 through 15 above.
                return "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SpeedTestResult>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, SpeedTestResult result) {
                // Only the id is bound, so a result whose other fields differ from the stored row
                // still deletes that row.
                statement.bindLong(1, result.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `speed_test` WHERE `id` = ?";
            }
        };
        this.updateNameStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new name (NULL allowed) and parameter 2 the id; updateName
                // binds them in that order.
                return "UPDATE speed_test SET name= ? WHERE id= ?";
            }
        };
        this.updateAppPerformanceStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new app_performance text (NULL allowed) and parameter 2 the
                // id.
                return "UPDATE speed_test SET app_performance= ? WHERE id= ?";
            }
        };
    }

    /**
     * Returns the number of rows changed. Because id is the primary key, this is 1 when a row has
     * this id and 0 when none does. A null name sets the column to NULL.
     */
    @Override
    public int updateName(long id, String name) {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released only in finally,
        // after endTransaction. This returns it for reuse even when the update throws.
        SupportSQLiteStatement statement = this.updateNameStatement.acquire();
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        statement.bindLong(2, id);
        this.database.beginTransaction();
        try {
            int updated = statement.executeUpdateDelete();
            // Marks success before endTransaction() in the finally; if the update throws, this is skipped and the
            // update is rolled back.
            this.database.setTransactionSuccessful();
            return updated;
        } finally {
            this.database.endTransaction();
            SharedSQLiteStatement shared = this.updateNameStatement;
            shared.release(statement);
        }
    }

    /**
     * Returns the row with this id, or null when none exists; IN (?) with a single bound value
     * behaves as id = ?.
     */
    @Override
    public SpeedTestResult getById(long id) {
        // The query comes from Room's pool with one argument slot; the release in finally returns
        // it to the pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id IN (?)", 1);
        query.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column indexes are looked up by name rather than taken from SELECT * order.
            // getColumnIndexOrThrow throws if a column is missing, so a schema change fails here
            // instead of yielding misread fields.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int connectionTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkNameSimColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int downloadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int uploadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int appPerformanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            SpeedTestResult result = null;
            // moveToFirst() is false on an empty result, which leaves result null; at most one row
            // can match because id is unique.
            if (cursor.moveToFirst()) {
                SpeedTestResult row = new SpeedTestResult();
                row.id = cursor.getLong(idColumn);
                row.name = cursor.getString(nameColumn);
                row.timeMillis = cursor.getLong(timeColumn);
                row.latitude = cursor.getDouble(latitudeColumn);
                row.longitude = cursor.getDouble(longitudeColumn);
                row.networkConnectionTypeInt = cursor.getInt(connectionTypeColumn);
                row.networkNameSim = cursor.getString(networkNameSimColumn);
                row.networkOperator = cursor.getString(networkNameColumn);
                row.minMedianLatency = cursor.getLong(latencyColumn);
                row.downloadSpeedTrimmed = cursor.getLong(downloadSpeedColumn);
                row.uploadSpeedTrimmed = cursor.getLong(uploadSpeedColumn);
                row.publicIp = cursor.getString(publicIpColumn);
                row.internalIp = cursor.getString(internalIpColumn);
                row.ssid = cursor.getString(ssidColumn);
                row.appsPerformanceAsJsonString = cursor.getString(appPerformanceColumn);
                result = row;
            }
            return result;
        } finally {
            // The cursor is closed before the query is released, so the pooled query goes back to
            // the pool only after its results are no longer read.
            cursor.close();
            query.release();
        }
    }

    // Counts distinct locations, rounded to a grid of 1/50 degree
    @Override
    public long countDistinctLocations() {
        long count = 0;
        // Each coordinate is multiplied by 50 and cast to integer, which truncates toward zero,
        // and GROUP BY 1,2 merges points in the same cell pair. Example: latitudes 52.121 and
        // 52.139 give 2606.05 and 2606.95, both cast to 2606, while 52.101 gives 2605. Also -0.01
        // and 0.01 both land in cell 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // An aggregate without GROUP BY in the outer query returns one row, so on an empty
            // table the count read here is 0.
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            return count;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the row id reported by insertAndReturnId; when the input's id is 0, this is the id
     * SQLite assigned.
     */
    @Override
    public long insert(SpeedTestResult speedTestResult) {
        this.database.assertNotSuspendingTransaction();
        // No statement is acquired here: the insertion adapter acquires and releases its own
        // statement inside insertAndReturnId.
        this.database.beginTransaction();
        try {
            long insertedId = this.insertionAdapter.insertAndReturnId(speedTestResult);
            this.database.setTransactionSuccessful();
            return insertedId;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns every row whose time is strictly greater than the argument, highest id first, or an
     * empty list if none qualify. Example: rows at times 100, 200 and 300 with time = 200 give
     * only the 300 row.
     */
    @Override
    public List<SpeedTestResult> getNewerThan(long time) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC", 1);
        query.bindLong(1, time);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Same name-based column lookup as getById.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int connectionTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkNameSimColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int downloadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int uploadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int appPerformanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            // The list is presized from getCount(). The cursor starts before the first row, so
            // moveToNext() visits every row, including the first.
            ArrayList<SpeedTestResult> results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpeedTestResult speedTestResult = new SpeedTestResult();
                speedTestResult.id = cursor.getLong(idColumn);
                speedTestResult.name = cursor.getString(nameColumn);
                speedTestResult.timeMillis = cursor.getLong(timeColumn);
                speedTestResult.latitude = cursor.getDouble(latitudeColumn);
                speedTestResult.longitude = cursor.getDouble(longitudeColumn);
                speedTestResult.networkConnectionTypeInt = cursor.getInt(connectionTypeColumn);
                speedTestResult.networkNameSim = cursor.getString(networkNameSimColumn);
                speedTestResult.networkOperator = cursor.getString(networkNameColumn);
                speedTestResult.minMedianLatency = cursor.getLong(latencyColumn);
                speedTestResult.downloadSpeedTrimmed = cursor.getLong(downloadSpeedColumn);
                speedTestResult.uploadSpeedTrimmed = cursor.getLong(uploadSpeedColumn);
                speedTestResult.publicIp = cursor.getString(publicIpColumn);
                speedTestResult.internalIp = cursor.getString(internalIpColumn);
                speedTestResult.ssid = cursor.getString(ssidColumn);
                speedTestResult.appsPerformanceAsJsonString = cursor.getString(appPerformanceColumn);
                results.add(speedTestResult);
            }
            return results;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the number of rows removed: 1 if a row with the result's id exists, otherwise 0.
     */
    @Override
    public int delete(SpeedTestResult speedTestResult) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle() binds the row's id, runs the delete and releases the shared statement.
            int deleted = this.deletionAdapter.handle(speedTestResult);
            this.database.setTransactionSuccessful();
            return deleted;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the time of the first row the query yields, or the default 0 when the table is
     * empty. The query has no ORDER BY, so SQLite decides which row comes first.
     */
    @Override
    public long getFirstTime() {
        long time = 0;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT time FROM speed_test LIMIT 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(0);
            }
            return time;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the total number of rows; count(*) yields one row even for an empty table, so the
     * result is then 0.
     */
    @Override
    public long getCount() {
        long count = 0;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM speed_test", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            return count;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * SQLite fills bare columns in a query with a single max() aggregate from the row holding the
     * maximum. So SELECT * here returns the row with the largest download_speed + upload_speed,
     * and ties yield one of the tied rows. Example: rows summing to 30, 50 and 40 return the 50
     * row.
     */
    @Override
    public SpeedTestResult getFastest() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT *, max(download_speed + upload_speed) FROM speed_test", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // The extra max(...) column in the result is never read; only the named table columns
            // are mapped.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int connectionTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkNameSimColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int downloadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int uploadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int appPerformanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            SpeedTestResult result = null;
            // An aggregate query returns one row even on an empty table, with every column NULL,
            // so a result object is still built then. getLong and getDouble read NULL as 0, and
            // getString reads it as null.
            if (cursor.moveToFirst()) {
                SpeedTestResult row = new SpeedTestResult();
                row.id = cursor.getLong(idColumn);
                row.name = cursor.getString(nameColumn);
                row.timeMillis = cursor.getLong(timeColumn);
                row.latitude = cursor.getDouble(latitudeColumn);
                row.longitude = cursor.getDouble(longitudeColumn);
                row.networkConnectionTypeInt = cursor.getInt(connectionTypeColumn);
                row.networkNameSim = cursor.getString(networkNameSimColumn);
                row.networkOperator = cursor.getString(networkNameColumn);
                row.minMedianLatency = cursor.getLong(latencyColumn);
                row.downloadSpeedTrimmed = cursor.getLong(downloadSpeedColumn);
                row.uploadSpeedTrimmed = cursor.getLong(uploadSpeedColumn);
                row.publicIp = cursor.getString(publicIpColumn);
                row.internalIp = cursor.getString(internalIpColumn);
                row.ssid = cursor.getString(ssidColumn);
                row.appsPerformanceAsJsonString = cursor.getString(appPerformanceColumn);
                result = row;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Same bare-column rule as getFastest but with min(), returning the row with the smallest
     * download_speed + upload_speed; the empty-table behaviour described there applies here too.
     */
    @Override
    public SpeedTestResult getSlowest() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT *, min(download_speed + upload_speed) FROM speed_test", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int connectionTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkNameSimColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int downloadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int uploadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int appPerformanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            SpeedTestResult result = null;
            // Always true for this aggregate query, so a row object is built even when speed_test
            // holds no rows.
            if (cursor.moveToFirst()) {
                SpeedTestResult row = new SpeedTestResult();
                row.id = cursor.getLong(idColumn);
                row.name = cursor.getString(nameColumn);
                row.timeMillis = cursor.getLong(timeColumn);
                row.latitude = cursor.getDouble(latitudeColumn);
                row.longitude = cursor.getDouble(longitudeColumn);
                row.networkConnectionTypeInt = cursor.getInt(connectionTypeColumn);
                row.networkNameSim = cursor.getString(networkNameSimColumn);
                row.networkOperator = cursor.getString(networkNameColumn);
                row.minMedianLatency = cursor.getLong(latencyColumn);
                row.downloadSpeedTrimmed = cursor.getLong(downloadSpeedColumn);
                row.uploadSpeedTrimmed = cursor.getLong(uploadSpeedColumn);
                row.publicIp = cursor.getString(publicIpColumn);
                row.internalIp = cursor.getString(internalIpColumn);
                row.ssid = cursor.getString(ssidColumn);
                row.appsPerformanceAsJsonString = cursor.getString(appPerformanceColumn);
                result = row;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Counts rows stored with connection_type 0, returning 0 when there are none.
     */
    @Override
    public long countWithConnectionTypeZero() {
        long count = 0;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM speed_test WHERE connection_type=0", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            return count;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Replaces the app_performance text for the given id, and a null argument stores NULL. The
     * count of changed rows is discarded, so an id with no row changes nothing and raises no
     * error.
     */
    @Override
    public void updateAppPerformance(long id, String appPerformance) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateAppPerformanceStatement.acquire();
        if (appPerformance == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, appPerformance);
        }
        statement.bindLong(2, id);
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The statement is released after endTransaction, inside finally, so it is returned
            // for reuse even when the update throws.
            SharedSQLiteStatement shared = this.updateAppPerformanceStatement;
            shared.release(statement);
        }
    }

    /**
     * Returns the row with the highest id, or null when the table is empty, because max(id) is
     * then NULL and id = NULL matches nothing. With AUTOINCREMENT this is the most recently
     * inserted row still present, not necessarily the one with the latest time.
     */
    @Override
    public SpeedTestResult getLatest() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Same name-based column lookup as getById.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int connectionTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkNameSimColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int downloadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int uploadSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalIpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int appPerformanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            SpeedTestResult result = null;
            if (cursor.moveToFirst()) {
                SpeedTestResult row = new SpeedTestResult();
                row.id = cursor.getLong(idColumn);
                row.name = cursor.getString(nameColumn);
                row.timeMillis = cursor.getLong(timeColumn);
                row.latitude = cursor.getDouble(latitudeColumn);
                row.longitude = cursor.getDouble(longitudeColumn);
                row.networkConnectionTypeInt = cursor.getInt(connectionTypeColumn);
                row.networkNameSim = cursor.getString(networkNameSimColumn);
                row.networkOperator = cursor.getString(networkNameColumn);
                row.minMedianLatency = cursor.getLong(latencyColumn);
                row.downloadSpeedTrimmed = cursor.getLong(downloadSpeedColumn);
                row.uploadSpeedTrimmed = cursor.getLong(uploadSpeedColumn);
                row.publicIp = cursor.getString(publicIpColumn);
                row.internalIp = cursor.getString(internalIpColumn);
                row.ssid = cursor.getString(ssidColumn);
                row.appsPerformanceAsJsonString = cursor.getString(appPerformanceColumn);
                result = row;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
