package app.speedtest.database;

import android.database.Cursor;

import app.speedtest2.SpeedTestResult;
import c.s.b_2;
import c.s.c_2;
import c.s.h_2;
import c.s.j_2;
import c.s.l_2;
import c.u.a.f.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps SpeedTestResult rows to the speed_test table. Every write runs inside a transaction that is
 * committed by i() and always ended by e() in a finally block.
 */
public final class SpeedTestDaoImpl implements ChoiceRecordDao {
    public final h_2 database;
    public final c_2<SpeedTestResult> insertionAdapter;
    public final b_2<SpeedTestResult> deletionAdapter;
    public final l_2 updateNameStatement;
    public final l_2 updateAppPerformanceStatement;

    public SpeedTestDaoImpl(h_2 database) {
        this.database = database;
        this.insertionAdapter = new c_2<SpeedTestResult>(database) {
            @Override
            public void d(f_2 statement, SpeedTestResult result) {
                // Parameter numbers must match the column order in the INSERT text below; the
                // first bind feeds nullif.
                statement.b.bindLong(1, result.id);
                String name = result.name;
                if (name == null) {
                    statement.b.bindNull(2);
                } else {
                    statement.b.bindString(2, name);
                }
                statement.b.bindLong(3, result.timeMillis);
                statement.b.bindDouble(4, result.latitude);
                statement.b.bindDouble(5, result.longitude);
                statement.b.bindLong(6, result.networkConnectionTypeInt);
                String networkNameSim = result.networkNameSim;
                if (networkNameSim == null) {
                    statement.b.bindNull(7);
                } else {
                    statement.b.bindString(7, networkNameSim);
                }
                String networkName = result.networkOperator;
                if (networkName == null) {
                    statement.b.bindNull(8);
                } else {
                    statement.b.bindString(8, networkName);
                }
                statement.b.bindLong(9, result.minMedianLatency);
                statement.b.bindLong(10, result.downloadSpeedTrimmed);
                statement.b.bindLong(11, result.uploadSpeedTrimmed);
                String publicIp = result.publicIp;
                if (publicIp == null) {
                    statement.b.bindNull(12);
                } else {
                    statement.b.bindString(12, publicIp);
                }
                String internalIp = result.internalIp;
                if (internalIp == null) {
                    statement.b.bindNull(13);
                } else {
                    statement.b.bindString(13, internalIp);
                }
                String ssid = result.ssid;
                if (ssid == null) {
                    statement.b.bindNull(14);
                } else {
                    statement.b.bindString(14, ssid);
                }
                String appPerformance = result.appsPerformanceAsJsonString;
                if (appPerformance == null) {
                    statement.b.bindNull(15);
                } else {
                    statement.b.bindString(15, appPerformance);
                }
            }

            @Override
            public String b() {
                // The id is bound as a plain long, so nullif turns an id of 0 into NULL and SQLite
                // then assigns the next AUTOINCREMENT key; a nonzero id is inserted as given and
                // aborts on a duplicate key.
                return "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new b_2<SpeedTestResult>(database) {
            @Override
            public void d(f_2 statement, SpeedTestResult result) {
                statement.b.bindLong(1, result.id);
            }

            @Override
            public String b() {
                return "DELETE FROM `speed_test` WHERE `id` = ?";
            }
        };
        this.updateNameStatement = new l_2(database) {
            @Override
            public String b() {
                return "UPDATE speed_test SET name= ? WHERE id= ?";
            }
        };
        this.updateAppPerformanceStatement = new l_2(database) {
            @Override
            public String b() {
                return "UPDATE speed_test SET app_performance= ? WHERE id= ?";
            }
        };
    }

    @Override
    public int updateName(long id, String name) {
        // Called before any statement is prepared or run, ahead of the transaction.
        this.database.b();
        f_2 statement = this.updateNameStatement.a();
        if (name == null) {
            statement.b.bindNull(1);
        } else {
            statement.b.bindString(1, name);
        }
        statement.b.bindLong(2, id);
        // The transaction starts only after binding, so a failed bind never opens one.
        this.database.c();
        try {
            int updated = statement.m();
            // Marks success before e() in the finally; if m() throws, this is skipped and the
            // update is rolled back.
            this.database.i();
            return updated;
        } finally {
            this.database.e();
            // Releases the shared statement only when it is the cached instance, so a later call
            // can reuse it; another instance is left alone.
            l_2 shared = this.updateNameStatement;
            if (statement == shared.c) {
                shared.a.set(false);
            }
        }
    }

    @Override
    public SpeedTestResult getById(long id) {
        // Only the first matching row is read; a missing id gives null.
        j_2 query = j_2.x("SELECT * FROM speed_test WHERE id IN (?)", 1);
        query.C(1, id);
        this.database.b();
        Cursor cursor = c.s.n.b_2.a(this.database, query, false, null);
        try {
            int idColumn = b.a.a.a.a.B(cursor, "id");
            int nameColumn = b.a.a.a.a.B(cursor, "name");
            int timeColumn = b.a.a.a.a.B(cursor, "time");
            int latitudeColumn = b.a.a.a.a.B(cursor, "latitude");
            int longitudeColumn = b.a.a.a.a.B(cursor, "longitude");
            int connectionTypeColumn = b.a.a.a.a.B(cursor, "connection_type");
            int networkNameSimColumn = b.a.a.a.a.B(cursor, "network_name_sim");
            int networkNameColumn = b.a.a.a.a.B(cursor, "network_name");
            int latencyColumn = b.a.a.a.a.B(cursor, "latency");
            int downloadSpeedColumn = b.a.a.a.a.B(cursor, "download_speed");
            int uploadSpeedColumn = b.a.a.a.a.B(cursor, "upload_speed");
            int publicIpColumn = b.a.a.a.a.B(cursor, "public_ip");
            int internalIpColumn = b.a.a.a.a.B(cursor, "internal_ip");
            int ssidColumn = b.a.a.a.a.B(cursor, "ssid");
            int appPerformanceColumn = b.a.a.a.a.B(cursor, "app_performance");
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
            // Closing the cursor and then releasing the query runs even when a column read throws.
            cursor.close();
            query.U();
        }
    }

    // Counts distinct locations, rounded to a grid of 1/50 degree
    @Override
    public long countDistinctLocations() {
        long count = 0;
        // Each coordinate is scaled by 50 and truncated, so points within the same 0.02 degree
        // cell count once; e.g. latitudes 10.011 and 10.019 both give 500. The cast truncates
        // toward zero, so -0.01 and 0.01 both fall in cell 0.
        j_2 query = j_2.x("SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)", 0);
        this.database.b();
        Cursor cursor = c.s.n.b_2.a(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            return count;
        } finally {
            cursor.close();
            query.U();
        }
    }

    @Override
    public long insert(SpeedTestResult speedTestResult) {
        this.database.b();
        this.database.c();
        try {
            // Returns the new row id; with an id of 0 this is the key SQLite generated.
            long insertedId = this.insertionAdapter.e(speedTestResult);
            this.database.i();
            return insertedId;
        } finally {
            this.database.e();
        }
    }

    @Override
    public List<SpeedTestResult> getNewerThan(long time) {
        j_2 query = j_2.x("SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC", 1);
        query.C(1, time);
        this.database.b();
        Cursor cursor = c.s.n.b_2.a(this.database, query, false, null);
        try {
            int idColumn = b.a.a.a.a.B(cursor, "id");
            int nameColumn = b.a.a.a.a.B(cursor, "name");
            int timeColumn = b.a.a.a.a.B(cursor, "time");
            int latitudeColumn = b.a.a.a.a.B(cursor, "latitude");
            int longitudeColumn = b.a.a.a.a.B(cursor, "longitude");
            int connectionTypeColumn = b.a.a.a.a.B(cursor, "connection_type");
            int networkNameSimColumn = b.a.a.a.a.B(cursor, "network_name_sim");
            int networkNameColumn = b.a.a.a.a.B(cursor, "network_name");
            int latencyColumn = b.a.a.a.a.B(cursor, "latency");
            int downloadSpeedColumn = b.a.a.a.a.B(cursor, "download_speed");
            int uploadSpeedColumn = b.a.a.a.a.B(cursor, "upload_speed");
            int publicIpColumn = b.a.a.a.a.B(cursor, "public_ip");
            int internalIpColumn = b.a.a.a.a.B(cursor, "internal_ip");
            int ssidColumn = b.a.a.a.a.B(cursor, "ssid");
            int appPerformanceColumn = b.a.a.a.a.B(cursor, "app_performance");
            // Sized from the row count so the list does not grow while filling; rows come newest
            // id first.
            ArrayList<SpeedTestResult> results = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext also visits row one; a time
            // equal to the argument is excluded by the strict >.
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
            query.U();
        }
    }

    @Override
    public int delete(SpeedTestResult speedTestResult) {
        this.database.b();
        this.database.c();
        try {
            b_2<SpeedTestResult> adapter = this.deletionAdapter;
            f_2 statement = adapter.a();
            int deleted;
            try {
                adapter.d(statement, speedTestResult);
                deleted = statement.m();
            } catch (Throwable e) {
                adapter.c(statement);
                throw e;
            }
            // Release happens only on success here; the catch above already handled the failure
            // path.
            if (statement == adapter.c) {
                adapter.a.set(false);
            }
            this.database.i();
            // Number of rows removed, 0 if no row had this id.
            return deleted;
        } finally {
            this.database.e();
        }
    }

    @Override
    public long getFirstTime() {
        long time = 0;
        // No ORDER BY, so the row returned is whichever SQLite scans first, usually the lowest
        // rowid; returns 0 when the table is empty.
        j_2 query = j_2.x("SELECT time FROM speed_test LIMIT 1", 0);
        this.database.b();
        Cursor cursor = c.s.n.b_2.a(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(0);
            }
            return time;
        } finally {
            cursor.close();
            query.U();
        }
    }

    @Override
    public long getCount() {
        long count = 0;
        j_2 query = j_2.x("SELECT count(*) FROM speed_test", 0);
        this.database.b();
        Cursor cursor = c.s.n.b_2.a(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            return count;
        } finally {
            cursor.close();
            query.U();
        }
    }

    @Override
    public SpeedTestResult getFastest() {
        // SQLite fills the bare columns of an aggregate query from the row that holds the max, so
        // this returns that whole row; on an empty table it still yields one row of nulls, which
        // the getters below read as 0 or null.
        j_2 query = j_2.x("SELECT *, max(download_speed + upload_speed) FROM speed_test", 0);
        this.database.b();
        Cursor cursor = c.s.n.b_2.a(this.database, query, false, null);
        try {
            int idColumn = b.a.a.a.a.B(cursor, "id");
            int nameColumn = b.a.a.a.a.B(cursor, "name");
            int timeColumn = b.a.a.a.a.B(cursor, "time");
            int latitudeColumn = b.a.a.a.a.B(cursor, "latitude");
            int longitudeColumn = b.a.a.a.a.B(cursor, "longitude");
            int connectionTypeColumn = b.a.a.a.a.B(cursor, "connection_type");
            int networkNameSimColumn = b.a.a.a.a.B(cursor, "network_name_sim");
            int networkNameColumn = b.a.a.a.a.B(cursor, "network_name");
            int latencyColumn = b.a.a.a.a.B(cursor, "latency");
            int downloadSpeedColumn = b.a.a.a.a.B(cursor, "download_speed");
            int uploadSpeedColumn = b.a.a.a.a.B(cursor, "upload_speed");
            int publicIpColumn = b.a.a.a.a.B(cursor, "public_ip");
            int internalIpColumn = b.a.a.a.a.B(cursor, "internal_ip");
            int ssidColumn = b.a.a.a.a.B(cursor, "ssid");
            int appPerformanceColumn = b.a.a.a.a.B(cursor, "app_performance");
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
            query.U();
        }
    }

    @Override
    public SpeedTestResult getSlowest() {
        // Same bare-column rule as getFastest, picking the row with the smallest sum; ties return
        // one of the tied rows with no order guarantee.
        j_2 query = j_2.x("SELECT *, min(download_speed + upload_speed) FROM speed_test", 0);
        this.database.b();
        Cursor cursor = c.s.n.b_2.a(this.database, query, false, null);
        try {
            int idColumn = b.a.a.a.a.B(cursor, "id");
            int nameColumn = b.a.a.a.a.B(cursor, "name");
            int timeColumn = b.a.a.a.a.B(cursor, "time");
            int latitudeColumn = b.a.a.a.a.B(cursor, "latitude");
            int longitudeColumn = b.a.a.a.a.B(cursor, "longitude");
            int connectionTypeColumn = b.a.a.a.a.B(cursor, "connection_type");
            int networkNameSimColumn = b.a.a.a.a.B(cursor, "network_name_sim");
            int networkNameColumn = b.a.a.a.a.B(cursor, "network_name");
            int latencyColumn = b.a.a.a.a.B(cursor, "latency");
            int downloadSpeedColumn = b.a.a.a.a.B(cursor, "download_speed");
            int uploadSpeedColumn = b.a.a.a.a.B(cursor, "upload_speed");
            int publicIpColumn = b.a.a.a.a.B(cursor, "public_ip");
            int internalIpColumn = b.a.a.a.a.B(cursor, "internal_ip");
            int ssidColumn = b.a.a.a.a.B(cursor, "ssid");
            int appPerformanceColumn = b.a.a.a.a.B(cursor, "app_performance");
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
            query.U();
        }
    }

    @Override
    public long countWithConnectionTypeZero() {
        long count = 0;
        // Counts rows whose connection_type is stored as 0.
        j_2 query = j_2.x("SELECT count(*) FROM speed_test WHERE connection_type=0", 0);
        this.database.b();
        Cursor cursor = c.s.n.b_2.a(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            return count;
        } finally {
            cursor.close();
            query.U();
        }
    }

    @Override
    public void updateAppPerformance(long id, String appPerformance) {
        this.database.b();
        f_2 statement = this.updateAppPerformanceStatement.a();
        if (appPerformance == null) {
            statement.b.bindNull(1);
        } else {
            statement.b.bindString(1, appPerformance);
        }
        statement.b.bindLong(2, id);
        this.database.c();
        try {
            // The number of changed rows is dropped; a missing id does nothing and raises no
            // error.
            statement.m();
            this.database.i();
        } finally {
            this.database.e();
            l_2 shared = this.updateAppPerformanceStatement;
            if (statement == shared.c) {
                shared.a.set(false);
            }
        }
    }

    @Override
    public SpeedTestResult getLatest() {
        // Picks the highest id rather than the latest time, so a row inserted with an explicit
        // larger id counts as latest. Returns null on an empty table because the subquery gives
        // NULL and matches nothing.
        j_2 query = j_2.x("SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)", 0);
        this.database.b();
        Cursor cursor = c.s.n.b_2.a(this.database, query, false, null);
        try {
            int idColumn = b.a.a.a.a.B(cursor, "id");
            int nameColumn = b.a.a.a.a.B(cursor, "name");
            int timeColumn = b.a.a.a.a.B(cursor, "time");
            int latitudeColumn = b.a.a.a.a.B(cursor, "latitude");
            int longitudeColumn = b.a.a.a.a.B(cursor, "longitude");
            int connectionTypeColumn = b.a.a.a.a.B(cursor, "connection_type");
            int networkNameSimColumn = b.a.a.a.a.B(cursor, "network_name_sim");
            int networkNameColumn = b.a.a.a.a.B(cursor, "network_name");
            int latencyColumn = b.a.a.a.a.B(cursor, "latency");
            int downloadSpeedColumn = b.a.a.a.a.B(cursor, "download_speed");
            int uploadSpeedColumn = b.a.a.a.a.B(cursor, "upload_speed");
            int publicIpColumn = b.a.a.a.a.B(cursor, "public_ip");
            int internalIpColumn = b.a.a.a.a.B(cursor, "internal_ip");
            int ssidColumn = b.a.a.a.a.B(cursor, "ssid");
            int appPerformanceColumn = b.a.a.a.a.B(cursor, "app_performance");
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
            query.U();
        }
    }
}
