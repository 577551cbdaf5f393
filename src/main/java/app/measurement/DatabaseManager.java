/*
 * A process-wide holder of the SQLite database whose single table, reflection, stores reflection
 * results. getInstance creates the one manager, whose constructor builds the helper from the app
 * context, and then opens a writable database; all three are kept in static fields. getDatabase
 * only returns that static handle, so it is null until getInstance has run. The helper builds the
 * table's columns from ReflectionResultKey and alters or rebuilds the table when the schema
 * version changes.
 */
package app.measurement;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import d.c.a.n.reflection.ReflectionResult;
import d.c.a.n.task.ResultSource;

import app.util2.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseManager implements ResultSource {
    public static DatabaseManager instance;
    public static DatabaseHelper helper;
    public static SQLiteDatabase database;

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // 3065000 is the schema version. SQLiteOpenHelper calls onUpgrade or onDowngrade when
            // the version stored on disk differs from it.
            super(context, "reflection", null, 3065000);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            List<String> cmds = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            sb.append("create table reflection (_id INTEGER");
            sb.append(" PRIMARY KEY AUTOINCREMENT,");
            sb.append(AppContext.columnDefinitions(ReflectionResult.ReflectionResultKey.values()));
            sb.append(" )");
            cmds.add(sb.toString());
            Iterator it = cmds.iterator();
            while (it.hasNext()) {
                try {
                    // A failed create statement is ignored, so onCreate can return without a table
                    // existing.
                    db.execSQL((String) it.next());
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Dropping the table first discards every stored row. The error from dropping a
                // missing table is ignored, so onCreate still runs.
                db.execSQL("drop table reflection");
            } catch (Exception e) {
            }
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // The column alters run before the version-table statements, in list order. Only
                // an SQLException goes to the rebuild below; any other exception propagates.
                List<String> cmds = AppContext.buildAlterStatements(newVersion, oldVersion, "reflection", ReflectionResult.ReflectionResultKey.values());
                cmds.addAll(AppContext.alterVersionTableStatements(newVersion, oldVersion, "reflection"));
                Iterator it = cmds.iterator();
                while (it.hasNext()) {
                    db.execSQL((String) it.next());
                }
            } catch (SQLException e) {
                // The upgrade failed, so the table is recreated from scratch.
                try {
                    db.execSQL("drop table reflection");
                } catch (Exception e2) {
                }
                onCreate(db);
            }
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public static DatabaseManager getInstance() {
        if (instance == null || database == null) {
            synchronized (DatabaseManager.class) {
                // The instance must exist before the database is opened, because its constructor
                // is what assigns the static helper used below.
                if (instance == null) {
                    instance = new DatabaseManager();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    public DatabaseManager() {
        helper = new DatabaseHelper(AppContext.appContext);
    }
}
