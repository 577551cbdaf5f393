/*
 * Defines the app's Room database for speed results and app choices, and upgrades older files to
 * its current schema. getInstance builds one shared instance under a lock. It registers ten
 * migrations that each jump straight from an old version to 3037000, then one more step to
 * 3038000, plus a callback. Each of the ten jumps runs the same three statements: create
 * speed_test, copy and reshape the old speed rows, then drop the old table.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.speedtest.database.AppChoiceDao;
import app.speedtest.database.ChoiceRecordDao;
import app.speedtest.database.AppChoiceMigration;
import app.speedtest.database.AppChoiceCacheHelper;
import app.speedtest.database.SpeedTestDatabaseCallback;

public abstract class SpeedTestDatabase extends RoomDatabase {

    private static final String DB_NAME = "speed_frontend";
    private static final String OLD_SPEED_TABLE = "speed";
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS speed_test ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'time' INTEGER NOT NULL, 'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL, 'connection_type' INTEGER NOT NULL, 'network_name' TEXT, 'network_name_sim' TEXT, 'latency' INTEGER NOT NULL, 'download_speed' INTEGER NOT NULL, 'upload_speed' INTEGER NOT NULL, 'public_ip' TEXT, 'internal_ip' TEXT, 'ssid' TEXT, 'app_performance' TEXT)";
    // copies the rows of the old table into the new schema, converting the integer Wi-Fi address to dotted form
    private static final String INSERT_DATA_QUERY = "INSERT INTO speed_test (name, time, latitude, longitude, connection_type, network_name, network_name_sim, latency, download_speed, upload_speed, public_ip, internal_ip, ssid, app_performance) SELECT CASE WHEN ifnull(KEY_USER_CHOSEN_NAME, '') <> '' THEN KEY_USER_CHOSEN_NAME ELSE (CASE NETWORK_CONNECTION_TYPE WHEN 0 THEN 'Mobile' ELSE ifnull(WF_SSID,'') END) END, TIME, LATITUDE, LONGITUDE, NETWORK_CONNECTION_TYPE, NETWORK_NAME, NETWORK_NAME_SIM, MIN(SP_HTTP_LAT_0_MEDIAN, SP_HTTP_LAT_1_MEDIAN, SP_HTTP_LAT_2_MEDIAN, SP_HTTP_LAT_3_MEDIAN, SP_HTTP_LAT_4_MEDIAN), SP_DL_SPEED_TRIMMED , CASE SP_UL_MONITOR_TYPE WHEN 1 THEN SP_UL_SPEED_TRIMMED ELSE SP_UL_SPEED_TRIMMED_BUFF END, PUBLIC_IP, (WF_IP & 255) || '.' || ((WF_IP >> 8) & 255) ||'.' || ((WF_IP >> 16) & 255) || '.' || (WF_IP >> 24 & 255), WF_SSID, KEY_APP_PERFORMANCE FROM speed";
    /**
     * Set by getInstance while holding lock; it stays null until the first call.
     */
    public static SpeedTestDatabase instance;
    public static final Object lock = new Object();

    public abstract ChoiceRecordDao choiceRecordDao();
    public abstract AppChoiceDao appChoiceDao();

    /**
     * Each constant maps one older version directly to 3037000, so upgrading from 3025000 runs a
     * single copy rather than stepping through the later versions.
     */
    public static final Migration MIGRATION_3021 = createMigration(3021000);
    public static final Migration MIGRATION_3022 = createMigration(3022000);
    public static final Migration MIGRATION_3024 = createMigration(3024000);
    public static final Migration MIGRATION_3025 = createMigration(3025000);
    public static final Migration MIGRATION_3027 = createMigration(3027000);
    public static final Migration MIGRATION_3029 = createMigration(3029000);
    public static final Migration MIGRATION_3030 = createMigration(3030000);
    public static final Migration MIGRATION_3031 = createMigration(3031000);
    public static final Migration MIGRATION_3033 = createMigration(3033000);
    public static final Migration MIGRATION_3035 = createMigration(3035000);

    /**
     * Migrations built here share the end version 3037000 and the same body, so only startVersion
     * tells them apart.
     */
    public static Migration createMigration(int startVersion) {
        return new Migration(startVersion, 3037000) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                migrateToNewDatabaseSchema(database);
            }
        };
    }

    public static void migrateToNewDatabaseSchema(SupportSQLiteDatabase database) {
        String message = "migrateToNewDatabaseSchema() called with: database = [" + database + "]";
        // The order matters: the target table must exist before the copy, and the old table is
        // dropped only after its rows have been read.
        database.execSQL(CREATE_TABLE_QUERY);
        // For each old row, the name is the user-chosen name when it is non-empty, otherwise
        // 'Mobile' for connection type 0, otherwise the SSID or ''. Latency is the smallest of
        // five median latencies. Upload is the trimmed speed when the monitor type is 1, else the
        // buffered one. The internal IP reads the low byte first, so 16885952 (0x0101A8C0) becomes
        // 192.168.1.1.
        database.execSQL(INSERT_DATA_QUERY);
        database.execSQL("DROP TABLE IF EXISTS " + OLD_SPEED_TABLE);
    }

    /**
     * Returns the shared database and builds it on the first call; the lock makes concurrent first
     * calls yield just one instance.
     */
    public static SpeedTestDatabase getInstance(Context context) {
        synchronized(lock) {
            if (instance == null) {
                // The application context keeps the long-lived instance from holding on to the
                // caller's context.
                Context appContext = context.getApplicationContext();
                final RoomDatabase.Builder<SpeedTestDatabase> builder = Room.databaseBuilder(appContext, SpeedTestDatabase.class, DB_NAME);

                builder.addMigrations(MIGRATION_3021);
                builder.addMigrations(MIGRATION_3022);
                builder.addMigrations(MIGRATION_3024);
                builder.addMigrations(MIGRATION_3025);
                builder.addMigrations(MIGRATION_3027);
                builder.addMigrations(MIGRATION_3029);
                builder.addMigrations(MIGRATION_3030);
                builder.addMigrations(MIGRATION_3031);
                builder.addMigrations(MIGRATION_3033);
                builder.addMigrations(MIGRATION_3035);

                // Takes a database from 3037000 to 3038000, so an old file gets one of the jumps
                // above and then this step.
                builder.addMigrations(new AppChoiceMigration(context, 3037000, 3038000,
                        new AppChoiceCacheHelper(context)));

                // register the database callback in the builder's callback list
                SpeedTestDatabaseCallback callback = new SpeedTestDatabaseCallback();
                builder.addCallback(callback);
                // Lets queries run on the main thread instead of Room rejecting them.
                builder.allowMainThreadQueries();

                instance = builder.build();
            }
            return instance;
        }
    }

}
