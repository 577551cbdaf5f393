/*
 * Keeps one process-wide SQLite database of UDP test rows, plus the helper that creates and
 * migrates its single table. The instance is built on first use of InstanceHolder, which opens the
 * database writable through DatabaseHelper. Callers then read and write the shared database field
 * directly. DatabaseHelper builds the table from column lists supplied by AppContext,
 * UdpValues.UdpField and PublicIpData. On upgrade it applies alter statements from the same
 * sources and falls back to dropping and recreating the table.
 */
package d.c.a.n.udptest;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.AppContext;
import app.cell.scan.PublicIpData;
import d.c.a.n.task.ResultSource;

import java.util.ArrayList;

/**
 * The database that stores the UDP test results.
 */
public class UdpDatabase implements ResultSource {
  /**
   * Class initialisation makes the singleton lazy: the constructor runs the first time instance is
   * read, so AppContext.appContext must already be set by then.
   */
  public static final class InstanceHolder {

    public static final UdpDatabase instance =
        new UdpDatabase();
  }

  public SQLiteDatabase database;

  private UdpDatabase() {
    DatabaseHelper databaseHelper =
        new DatabaseHelper(AppContext.appContext);
    database = databaseHelper.getWritableDatabase();
  }

  @Override
  public SQLiteDatabase getDatabase() {
    return database;
  }

  public static class DatabaseHelper extends SQLiteOpenHelper {
    static final String TABLE_NAME = "udp";
    private static final int DATABASE_VERSION = 3065000;

    public DatabaseHelper(Context context) {
      // The string "udp" serves as both the database file name and the table name.
      super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Columns come in a fixed order: the autoincrement _id, then the shared, data, UDP field and
      // public IP columns.
      String createTableStatement = new StringBuilder("create table " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
          .append(AppContext.allColumnDefinitions()).append(",").append(AppContext.dataColumnDefinitions() +
          "," + AppContext.columnDefinitions(UdpValues.UdpField.values()) + "," +
          PublicIpData.getFieldNames() ).append(" )").toString();
      try {
        db.execSQL(createTableStatement);
      } catch (Exception e) {
        // couldn't create database.
      }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      try {
        // Any downgrade discards all stored rows and rebuilds the table.
        db.execSQL("drop table " + TABLE_NAME);
      } catch (Exception e) {
        // couldn't drop database.
      }
      onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      try {
        // The cast requires AppContext.alterTableStatements to return an ArrayList, because the
        // later lists are appended to it.
        ArrayList<String> statements = (ArrayList<String>) AppContext.alterTableStatements(newVersion,
            oldVersion, TABLE_NAME);
        statements
            .addAll(AppContext.buildAlterStatements(newVersion, oldVersion, TABLE_NAME,
                UdpValues.UdpField.values()));
        statements.addAll(PublicIpData.getFieldNamesForRange(newVersion, oldVersion, TABLE_NAME));
        statements.addAll(AppContext.alterVersionTableStatements(newVersion, oldVersion, TABLE_NAME));
        // Statements run in list order, and the first SQLException stops the loop, after which the
        // table is dropped and rebuilt empty.
        for (String statement : statements) {
          db.execSQL(statement);
        }
      } catch (SQLException e) {
        // Couldn't update database, drop and recreate it.
        try {
          db.execSQL("drop table " + TABLE_NAME);
        } catch (Exception e1) {
          // Couldn't drop table.
        }
        onCreate(db);
      }
    }
  }
}
