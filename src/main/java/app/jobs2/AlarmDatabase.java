/*
 * Keeps one last-create timestamp per alarm name in an SQLite table called alarms, inside a
 * database file also called alarms. getInstance lazily builds the single AlarmDatabase, whose
 * constructor sets the static helper, and then opens the static writable database that every query
 * uses. setLastCreateTime replaces a row by deleting any row for the name and then inserting a new
 * one. getLastCreateTime reads the value back and gives 0 when no row exists. The columns come
 * from the AlarmColumn enum, and the helper alters or rebuilds the table when the stored schema
 * version differs.
 */
package app.jobs2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.cache.store.MetricField;
import app.telemetry.storage.DatabaseProvider;
import app.text.DebugLog;
import app.util2.AppContext;

import java.util.List;

public class AlarmDatabase implements DatabaseProvider {
  public static AlarmDatabase instance;
  public static AlarmDbHelper helper;
  public static SQLiteDatabase database;

  public AlarmDatabase() {
    helper = new AlarmDbHelper(AppContext.appContext);
  }

  /**
   * Checks instance and database separately inside the lock, so a call where the instance exists
   * but the database is still null opens it. The constructor must have set the helper before
   * getWritableDatabase is called.
   */
  public static AlarmDatabase getInstance() {
    if (instance == null || database == null) {
      synchronized (AlarmDatabase.class) {
        if (instance == null) {
          instance = new AlarmDatabase();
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
   * simpleQueryForLong throws SQLiteDoneException when no row matches, and that becomes 0. A null
   * name is bound as the text "null".
   */
  public long getLastCreateTime(String alarmName) {
    try {
      SQLiteStatement statement =
          database.compileStatement(
              "select "
                  + AlarmColumn.LAST_CREATE_TIME
                  + " from alarms where "
                  + AlarmColumn.NAME
                  + "=?");
      statement.bindString(1, String.valueOf(alarmName));
      return statement.simpleQueryForLong();
    } catch (SQLiteDoneException ignored) {
      return 0;
    }
  }

  public void setLastCreateTime(String alarmName, long createTime) {
    // Deleting first makes repeated calls replace the row for a name rather than add to it. A
    // failing delete is ignored and the insert still runs.
    try { database.execSQL(DebugLog.builder("delete from alarms where ")
                               .append(AlarmColumn.NAME)
                               .append(" = ?")
                               .toString(),
                           new Object[] {String.valueOf(alarmName)}); } catch (Exception ignored) {}
    ContentValues contentValues = new ContentValues();
    contentValues.put("NAME", alarmName);
    contentValues.put("LAST_CREATE_TIME", createTime);
    // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that result
    // is not checked here.
    database.insert("alarms", null, contentValues);
  }

  /**
   * Lists the table's columns with their Java type and the schema version each was added in.
   * getFieldList and getFieldUpdateList pass all values to AppContext helpers, which build the
   * create-table column text and the upgrade statements.
   */
  public enum AlarmColumn implements MetricField {
    NAME(String.class, 4000),
    LAST_CREATE_TIME(Long.class, 4000);

    public final Class type;
    public final int version;

    AlarmColumn(Class type, int version) {
      this.type = type;
      this.version = version;
    }

    public static String getFieldList() {
      return AppContext.columnDefinitions(values());
    }

    public static List<String> getFieldUpdateList(
        int newVersion, int oldVersion, String tableName) {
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

  /**
   * Opens the alarms database at version 71000000. SQLiteOpenHelper calls onCreate for a new file,
   * and onUpgrade or onDowngrade when the stored version differs.
   */
  public static class AlarmDbHelper extends SQLiteOpenHelper {
    private static final String Alarm_DATABASE_NAME = "alarms";
    private static final int DATABASE_VERSION = 71000000;

    public AlarmDbHelper(Context context) {
      super(context, Alarm_DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
      // Only the _id column is written here; every other column comes from AlarmColumn. Any
      // failure of the statement is swallowed.
      String createTable =
          DebugLog.builder("create table alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
              .append(AlarmColumn.getFieldList())
              .append(" )")
              .toString();
      try {
        database.execSQL(createTable);
      } catch (Exception ignored) {

      }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, so downgrades are sent down the same
     * alter-or-rebuild path, with oldVersion larger than newVersion.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      onUpgrade(database, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // If any alter statement fails, the remaining ones are skipped. The table is dropped,
      // ignoring a drop failure, and recreated empty, so stored timestamps are lost and
      // getLastCreateTime returns 0 until they are set again.
      List<String> alterStatements =
          AlarmColumn.getFieldUpdateList(newVersion, oldVersion, Alarm_DATABASE_NAME);
      try {
        for (String alterStatement : alterStatements) {
          database.execSQL(alterStatement);
        }
      } catch (Exception e) {
        try {
          database.execSQL("DROP TABLE " + Alarm_DATABASE_NAME);
        } catch (Exception ignored) {

        }
        onCreate(database);
      }
    }
  }
}
