/*
 * Keeps one lazily opened, process-wide handle to the SQLite database that stores video rows.
 * getInstance creates the singleton, whose constructor installs the static open helper, then opens
 * a writable database through it, and getDatabase hands that handle out. The helper builds the
 * video table from column definitions gathered from several sources and alters or rebuilds it when
 * the schema version changes.
 */
package app.measurement;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cell.scan.PublicIpData;
import d.c.a.n.task.ResultSource;
import app.video.metrics.VideoMeasurementResult;

import app.util2.AppContext;
import java.util.ArrayList;
import java.util.List;

public class VideoDatabase implements ResultSource {

    public static VideoDatabase instance;
    /**
     * Replaced by every constructor call; getInstance needs it set before it opens the database.
     */
    public static VideoDbHelper helper;
    public static SQLiteDatabase database;

    public VideoDatabase() {
        helper = new VideoDbHelper(AppContext.appContext);
    }

    public static VideoDatabase getInstance() {
        // Both fields are checked, so a missing database is opened even when the instance already
        // exists; each check is repeated inside the lock before its field is assigned.
        if (instance == null || database == null) {
            synchronized (VideoDatabase.class) {
                if (instance == null) {
                    instance = new VideoDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }


    @Override public SQLiteDatabase getDatabase() {
        return database;
    }

    public static class VideoDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "video";
        /**
         * SQLiteOpenHelper compares this with the stored version to choose between onCreate,
         * onUpgrade and onDowngrade.
         */
        private static final int DATABASE_VERSION = 3065000;

        public VideoDbHelper(Context c) {
            super(c, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override public void onCreate(SQLiteDatabase db) {

            // After the autoincrement _id come the shared data and general columns, the video
            // measurement fields and the public IP fields, joined with commas.
            String creationString = "create table video "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + AppContext.dataColumnDefinitions()
                    + ","
                    + AppContext.allColumnDefinitions()
                    + ","
                    + AppContext.columnDefinitions(VideoMeasurementResult.VideoMeasurementField.values())
                    + ","
                    + PublicIpData.getFieldNames()
                    + " )";

            List<String> statements = new ArrayList<>();
            statements.add(creationString);
            // A failing statement is swallowed, so creation can end without a video table.
            for (String statement : statements) {
                try {
                    db.execSQL(statement);
                } catch (Exception e) {/* Nothing. */}
            }
        }

        @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Downgrading discards every stored row: the table is dropped, with errors
                // ignored, and recreated empty.
                db.execSQL("drop table video");
            } catch (Exception e) {/* Nothing. */}
            onCreate(db);
        }

        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Statements from the four helpers run in this order for the old to new version
                // range; an SQLException abandons the rest and rebuilds the table empty, while any
                // other exception propagates.
                List<String> upgradeStatements = AppContext.alterTableStatements(
                        newVersion, oldVersion, "video");
                upgradeStatements.addAll(AppContext.buildAlterStatements(
                        newVersion, oldVersion, "video", VideoMeasurementResult.VideoMeasurementField.values()));
                upgradeStatements.addAll(PublicIpData.getFieldNamesForRange(
                        newVersion, oldVersion, "video"));
                upgradeStatements.addAll(AppContext.alterVersionTableStatements(
                        newVersion, oldVersion, "video"));
                for (String statement : upgradeStatements) {
                    db.execSQL(statement);
                }
            } catch (SQLException e) {
                try { // ...if the upgrade fails, just drop + create the table:
                    db.execSQL("drop table video");
                } catch (Exception dropError) {/* Nothing. */}
                onCreate(db);
            }
        }
    }
}
