package app.speedtest.database;

import c.s.i_2;
import c.s.n.c_2;
import c.u.a.b_2;

import java.util.HashMap;
import java.util.HashSet;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl;

/**
 * Creates the schema and checks that an existing database matches the expected tables before it is
 * used.
 */
public class SpeedTestOpenHelper extends i_2.a {
    public final SpeedTestDatabase_Impl database;

    public SpeedTestOpenHelper(SpeedTestDatabase_Impl speedTestDatabase_Impl, int i) {
        super(i);
        this.database = speedTestDatabase_Impl;
    }

    @Override // c.s.i_2.a
    public void a(b_2 db) {
        ((c.u.a.f.a) db).b.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)");
        c.u.a.f.a frameworkDb = (c.u.a.f.a) db;
        frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash must match the one the runtime expects, or opening the database is
        // treated as a schema mismatch.
        frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1ed0c23a1e9a85620143f1e875f9f288')");
    }

    @Override // c.s.i_2.a
    public i_2.b_2 b(b_2 db) {
        // Column specs here must mirror the CREATE TABLE above, including which columns are NOT
        // NULL and which column is the primary key, or validation fails on a valid database.
        HashMap<String, c_2.a> hashMap = new HashMap<>(15);
        hashMap.put("id", new c_2.a("id", "INTEGER", true, 1, null, 1));
        hashMap.put("name", new c_2.a("name", "TEXT", false, 0, null, 1));
        hashMap.put("time", new c_2.a("time", "INTEGER", true, 0, null, 1));
        hashMap.put("latitude", new c_2.a("latitude", "REAL", true, 0, null, 1));
        hashMap.put("longitude", new c_2.a("longitude", "REAL", true, 0, null, 1));
        hashMap.put("connection_type", new c_2.a("connection_type", "INTEGER", true, 0, null, 1));
        hashMap.put("network_name_sim", new c_2.a("network_name_sim", "TEXT", false, 0, null, 1));
        hashMap.put("network_name", new c_2.a("network_name", "TEXT", false, 0, null, 1));
        hashMap.put("latency", new c_2.a("latency", "INTEGER", true, 0, null, 1));
        hashMap.put("download_speed", new c_2.a("download_speed", "INTEGER", true, 0, null, 1));
        hashMap.put("upload_speed", new c_2.a("upload_speed", "INTEGER", true, 0, null, 1));
        hashMap.put("public_ip", new c_2.a("public_ip", "TEXT", false, 0, null, 1));
        hashMap.put("internal_ip", new c_2.a("internal_ip", "TEXT", false, 0, null, 1));
        hashMap.put("ssid", new c_2.a("ssid", "TEXT", false, 0, null, 1));
        hashMap.put("app_performance", new c_2.a("app_performance", "TEXT", false, 0, null, 1));
        HashSet<c_2.b_2> hashSet = new HashSet<>(0);
        HashSet<c_2.d_2> hashSet2 = new HashSet<>(0);
        c_2 expectedSpeedTest = new c_2("speed_test", hashMap, hashSet, hashSet2);
        // Reads the table's actual layout from the opened database so it can be compared.
        c_2 foundSpeedTest = c_2.a(db, "speed_test");
        // The first mismatching table returns at once with both layouts in the message, so
        // app_choice is not checked when speed_test fails.
        if (!expectedSpeedTest.equals(foundSpeedTest)) {
            return new i_2.b_2(false, "speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n Expected:\n" + expectedSpeedTest + "\n Found:\n" + foundSpeedTest);
        }
        HashMap<String, c_2.a> hashMap2 = new HashMap<>(2);
        hashMap2.put("name", new c_2.a("name", "TEXT", true, 1, null, 1));
        hashMap2.put("position", new c_2.a("position", "INTEGER", true, 0, null, 1));
        HashSet<c_2.b_2> hashSet3 = new HashSet<>(0);
        HashSet<c_2.d_2> hashSet4 = new HashSet<>(0);
        c_2 expectedAppChoice = new c_2("app_choice", hashMap2, hashSet3, hashSet4);
        c_2 foundAppChoice = c_2.a(db, "app_choice");
        // Returns success only when both tables match their expected layouts.
        if (expectedAppChoice.equals(foundAppChoice)) {
            return new i_2.b_2(true, null);
        }
        return new i_2.b_2(false, "app_choice(meteor.test.and.grade.internet.connection.speed.dataobjects.AppChoice).\n Expected:\n" + expectedAppChoice + "\n Found:\n" + foundAppChoice);
    }
}
