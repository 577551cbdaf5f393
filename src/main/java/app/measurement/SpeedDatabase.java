/*
 * Keeps a process-wide SQLite database for speed measurement results, opened lazily by
 * getInstance() and shared through static fields. SpeedDbHelper builds a speed table whose columns
 * join the common data, measurement, speed result key and public IP fields. Upgrades add columns
 * for the version range. A downgrade or a failed upgrade statement drops and recreates the table,
 * losing the stored rows.
 */
package app.measurement;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cell.scan.PublicIpData;
import app.text.DebugLog;
import d.c.a.n.task.ResultSource;
import net.melnovio.result.SpeedMeasurementResult;
import app.util2.AppContext;
import java.util.ArrayList;
import java.util.List;

public class SpeedDatabase implements ResultSource {

    public static SpeedDatabase instance;
    public static SpeedDbHelper helper;
    public static SQLiteDatabase database;

    public SpeedDatabase() {
        helper = new SpeedDbHelper(AppContext.appContext);
    }

    /**
     * The first callers take the class lock, where each field is rechecked, so the instance is
     * created and the writable database opened once; later calls return without locking.
     */
    public static SpeedDatabase getInstance() {
        if (instance == null || database == null) {
            synchronized (SpeedDatabase.class) {
                if (instance == null) {
                    instance = new SpeedDatabase();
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

    public static class SpeedDbHelper extends SQLiteOpenHelper {

        /**
         * Raising this value routes existing files through onUpgrade with the old and new numbers;
         * lowering it triggers onDowngrade.
         */
        private static final int DB_VERSION = 3065000;

        public static final String TABLE = "speed";

        public SpeedDbHelper(Context context) {
            // The table name is also passed to SQLiteOpenHelper as the database file name.
            super(context, TABLE, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            List<String> instructions = new ArrayList<>();
            // One create statement: an autoincrement _id followed by the common data columns, the
            // measurement columns, one column per SpeedResultKey and the public IP fields, joined
            // by commas.
            StringBuilder insertQuery = DebugLog.builder("create table " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(AppContext.dataColumnDefinitions())
                    .append(",")
                    .append(AppContext.allColumnDefinitions() + "," +
                            AppContext.columnDefinitions(SpeedMeasurementResult.SpeedResultKey.values()) + "," +
                            PublicIpData.getFieldNames()
                    ).append(" )");

            instructions.add(insertQuery.toString());
            for (String instuction : instructions) {
                try {
                    // A failed create is swallowed, so the database opens without a speed table.
                    db.execSQL(instuction);
                } catch (Exception e) {
                    //ignore this
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Stored results are lost on downgrade; a drop failure is ignored so the table is
                // still recreated.
                db.execSQL("drop table " + TABLE);
            } catch (Exception e) {
                //ignore this
            }
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Statements for the oldVersion to newVersion range run in order: plain columns, speed
            // result key columns, public IP columns, then the version statements.
            try {
                List<String> instructions;

                // add columns from old ver to new
                instructions = AppContext.alterTableStatements(newVersion,oldVersion, TABLE);
                // enum columns
                List<String> enumColumns = AppContext.buildAlterStatements(newVersion,oldVersion, TABLE, SpeedMeasurementResult.SpeedResultKey.values());
                instructions.addAll(enumColumns);
                // public ip columns
                instructions.addAll(PublicIpData.getFieldNamesForRange(newVersion,oldVersion,TABLE));

                // index columns
                List<String> indexInstruction = AppContext.alterVersionTableStatements(newVersion,oldVersion, TABLE);
                instructions.addAll(indexInstruction);

                for (String instruction : instructions) {
                    db.execSQL(instruction);
                }
            } catch (SQLException e) {
                try {
                    // Only an SQLException triggers this rebuild; any other exception, including
                    // one raised while building the lists, propagates out of onUpgrade. Columns
                    // added before the failure are discarded along with the table.
                    db.execSQL("drop table " + TABLE);
                } catch (Exception x) {
                    //ignore this
                }
                onCreate(db);
            }
        }
    }
}
