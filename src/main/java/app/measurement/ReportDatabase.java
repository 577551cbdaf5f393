/*
 * Holds a process-wide SQLite database for problem reports, opened lazily through getInstance()
 * and shared by every caller via static fields. ReportDbHelper creates the reports table from
 * column definitions supplied by AppContext and by the ProblemReport fields. It adds columns on
 * upgrade, and drops and rebuilds the table on a downgrade or when an upgrade statement fails.
 */
package app.measurement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cell.scan.ProblemReport;
import app.text.DebugLog;
import d.c.a.n.task.ResultSource;
import app.util2.AppContext;
import java.util.ArrayList;
import java.util.List;

public class ReportDatabase implements ResultSource {

    public static ReportDatabase instance;
    public static ReportDbHelper helper;
    public static SQLiteDatabase database;

    public ReportDatabase() {
        // Each construction replaces the static helper; getInstance() constructs only once, so the
        // helper normally stays the first one.
        helper = new ReportDbHelper(AppContext.appContext);
    }

    // no synchronization unless we are creating the singleton.
    public static ReportDatabase getInstance() {
        // The unlocked check skips locking once both fields are set; inside the lock each field is
        // checked again, so concurrent first callers create one instance and open the database
        // once.
        if (instance == null || database == null) {
            synchronized (ReportDatabase.class) {
                if (instance == null) {
                    instance = new ReportDatabase();
                }
                if (database == null) {
                    //we need some locking here.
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

    public static class ReportDbHelper extends SQLiteOpenHelper {

        public static final String REPORTS_TABLE = "reports";


        /**
         * SQLiteOpenHelper compares this with the stored version: onCreate runs for a new file,
         * onUpgrade when the stored version is lower and onDowngrade when it is higher.
         */
        private static final int DB_VERSION = 3065000;


        public ReportDbHelper(Context context) {
            super(context, "reports", null, DB_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            List<String> instructions = new ArrayList<>();
            // Builds one create statement: an autoincrement _id, then the common data columns, the
            // measurement columns and one column per ProblemReport field, joined by commas.
            StringBuilder insertQuery = DebugLog.builder("create table " + REPORTS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    //common
                    .append(AppContext.dataColumnDefinitions())
                    .append(",")
                    //measurement
                    .append(AppContext.allColumnDefinitions())
                    .append(",")
                    .append(AppContext.columnDefinitions(ProblemReport.ProblemReportField.values()))
                    .append(" )");

            instructions.add(insertQuery.toString());
            for (String instuction : instructions) {
                try {
                    // A failed create is swallowed, so the database then has no reports table.
                    db.execSQL(instuction);
                } catch (Exception e) {
                    //ignore this
                }
            }

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            try {
                // Downgrading discards all stored reports; a drop error is ignored so that
                // recreation still runs.
                db.execSQL("drop table "+ REPORTS_TABLE);
            } catch (Exception e) {
                //ignore this
            }

            onCreate(db);
        }
        /**
         *  add version specific columns.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Statement lists come from AppContext for the oldVersion to newVersion range; errors
            // while building them happen outside the try and propagate.
            List<String> instructions = AppContext.alterTableStatements(newVersion,oldVersion, REPORTS_TABLE);
            List<String> enumColumns = AppContext.buildAlterStatements(newVersion,oldVersion, REPORTS_TABLE, ProblemReport.ProblemReportField.values());
            instructions.addAll(enumColumns);
            List<String> indexInstruction = AppContext.alterVersionTableStatements(newVersion, oldVersion, REPORTS_TABLE);
            instructions.addAll(indexInstruction);

            try {
                for (String instruction : instructions) {
                    db.execSQL(instruction);
                }
            } catch (Exception e) {
                // Statements that succeeded before the failure are lost with the table, so the
                // upgrade ends with an empty, recreated table.
                try {
                    db.execSQL("drop table "+ REPORTS_TABLE);
                } catch (Exception x) {
                    //ignore this
                }
                onCreate(db);
            }
        }

    }

}
