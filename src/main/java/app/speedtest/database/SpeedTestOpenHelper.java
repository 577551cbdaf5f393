/*
 * Gives Room the schema for two data tables, speed_test and app_choice, plus Room's own
 * room_master_table. createAllTables builds the tables and dropAllTables removes the two data
 * tables. onCreate and onOpen pass events on to the database object. onValidateSchema compares the
 * tables on disk with the expected column definitions and reports the first mismatch. The
 * speed_test columns here must match what SpeedTestDaoImpl binds and reads.
 */
package app.speedtest.database;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl;

public class SpeedTestOpenHelper extends RoomOpenHelper.Delegate {
    public final SpeedTestDatabase_Impl database;

    /**
     * The integer goes to the Delegate constructor, which Room uses as the schema version.
     */
    public SpeedTestOpenHelper(SpeedTestDatabase_Impl speedTestDatabase_Impl, int i) {
        super(i);
        this.database = speedTestDatabase_Impl;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // id is the only primary key and is AUTOINCREMENT, which lets inserts with id 0 receive a
        // fresh id; the nullable TEXT columns match the fields the DAO binds as NULL when absent.
        db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under this fixed id and overwrites its stored
        // identity hash whenever the tables are created.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1ed0c23a1e9a85620143f1e875f9f288')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the two data tables are dropped; room_master_table stays in place.
        db.execSQL("DROP TABLE IF EXISTS `speed_test`");
        db.execSQL("DROP TABLE IF EXISTS `app_choice`");
    }

    /**
     * onCreate and onOpen only forward the event to the database object passed to the constructor.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        database.dispatchCreate(db);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        database.dispatchOpen(db);
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap<String, TableInfo.Column> hashMap = new HashMap<>(15);
        // Column arguments are name, declared type, NOT NULL flag, primary-key position, default
        // value and how the definition was created. id is the only column with a nonzero key
        // position.
        hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        hashMap.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        hashMap.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        hashMap.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        hashMap.put("connection_type", new TableInfo.Column("connection_type", "INTEGER", true, 0, null, 1));
        hashMap.put("network_name_sim", new TableInfo.Column("network_name_sim", "TEXT", false, 0, null, 1));
        hashMap.put("network_name", new TableInfo.Column("network_name", "TEXT", false, 0, null, 1));
        hashMap.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0, null, 1));
        hashMap.put("download_speed", new TableInfo.Column("download_speed", "INTEGER", true, 0, null, 1));
        hashMap.put("upload_speed", new TableInfo.Column("upload_speed", "INTEGER", true, 0, null, 1));
        hashMap.put("public_ip", new TableInfo.Column("public_ip", "TEXT", false, 0, null, 1));
        hashMap.put("internal_ip", new TableInfo.Column("internal_ip", "TEXT", false, 0, null, 1));
        hashMap.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, 1));
        hashMap.put("app_performance", new TableInfo.Column("app_performance", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
        HashSet<TableInfo.Index> hashSet2 = new HashSet<>(0);
        TableInfo expectedSpeedTest = new TableInfo("speed_test", hashMap, hashSet, hashSet2);
        // TableInfo.read inspects the live table, and equals compares columns, foreign keys and
        // indices. Any added, renamed, retyped or re-nullabled column therefore fails validation.
        TableInfo foundSpeedTest = TableInfo.read(db, "speed_test");
        // A speed_test mismatch returns at once, so app_choice is checked only after speed_test
        // passes; the message shows the expected and found definitions.
        if (!expectedSpeedTest.equals(foundSpeedTest)) {
            return new RoomOpenHelper.ValidationResult(false, "speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n Expected:\n" + expectedSpeedTest + "\n Found:\n" + foundSpeedTest);
        }
        HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(2);
        // app_choice keys on name, and both of its columns are NOT NULL.
        hashMap2.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
        hashMap2.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> hashSet3 = new HashSet<>(0);
        HashSet<TableInfo.Index> hashSet4 = new HashSet<>(0);
        TableInfo expectedAppChoice = new TableInfo("app_choice", hashMap2, hashSet3, hashSet4);
        TableInfo foundAppChoice = TableInfo.read(db, "app_choice");
        // Both tables matching is the only path to a successful result.
        if (expectedAppChoice.equals(foundAppChoice)) {
            return new RoomOpenHelper.ValidationResult(true, null);
        }
        return new RoomOpenHelper.ValidationResult(false, "app_choice(meteor.test.and.grade.internet.connection.speed.dataobjects.AppChoice).\n Expected:\n" + expectedAppChoice + "\n Found:\n" + foundAppChoice);
    }
}
