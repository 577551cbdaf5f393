/*
 * Supplies the concrete database: it builds the SQLite open helper for version 3038000, lists the
 * tracked tables, clears them, and hands out one cached instance of each DAO. SpeedTestOpenHelper
 * calls back into dispatchCreate and dispatchOpen, which forward to the callbacks registered on
 * the builder.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.speedtest.database.AppChoiceDao;
import app.speedtest.database.AppChoiceDaoImpl;
import app.speedtest.database.ChoiceRecordDao;
import app.speedtest.database.SpeedTestDaoImpl;
import app.speedtest.database.SpeedTestOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpeedTestDatabase_Impl extends SpeedTestDatabase {
  public volatile ChoiceRecordDao _choiceRecordDao;

  public volatile AppChoiceDao _appChoiceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The same identity hash is passed twice, as the current and the legacy value.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new SpeedTestOpenHelper(this, 3038000), "1ed0c23a1e9a85620143f1e875f9f288", "1ed0c23a1e9a85620143f1e875f9f288");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers of speed_test or app_choice are notified when writes touch these tables.
    return new InvalidationTracker(this, "speed_test", "app_choice");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      _db.execSQL("DELETE FROM `speed_test`");
      _db.execSQL("DELETE FROM `app_choice`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint writes pending pages back to the main file. VACUUM runs only outside an
      // enclosing transaction, because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /** Called by SpeedTestOpenHelper when the database file is first created. */
  public void dispatchCreate(SupportSQLiteDatabase db) {
    if (mCallbacks != null) {
      for (int i = 0, size = mCallbacks.size(); i < size; i++) {
        mCallbacks.get(i).onCreate(db);
      }
    }
  }

  /** Called by SpeedTestOpenHelper each time the database is opened. */
  public void dispatchOpen(SupportSQLiteDatabase db) {
    // The database and the invalidation tracker are set before the callbacks run, so a callback
    // that queries finds them ready.
    mDatabase = db;
    internalInitInvalidationTracker(db);
    if (mCallbacks != null) {
      for (int i = 0, size = mCallbacks.size(); i < size; i++) {
        mCallbacks.get(i).onOpen(db);
      }
    }
  }

  @Override
  public AppChoiceDao appChoiceDao() {
    // This uses double-checked locking: the volatile field gives a lock-free fast path, and the
    // second check inside synchronized stops two threads from creating separate DAOs.
    if (_appChoiceDao != null) {
      return _appChoiceDao;
    } else {
      synchronized(this) {
        if(_appChoiceDao == null) {
          _appChoiceDao = new AppChoiceDaoImpl(this);
        }
        return _appChoiceDao;
      }
    }
  }

  @Override
  public ChoiceRecordDao choiceRecordDao() {
    if (_choiceRecordDao != null) {
      return _choiceRecordDao;
    } else {
      synchronized(this) {
        if(_choiceRecordDao == null) {
          // Returns a SpeedTestDaoImpl as the ChoiceRecordDao, with the same lazy pattern.
          _choiceRecordDao = new SpeedTestDaoImpl(this);
        }
        return _choiceRecordDao;
      }
    }
  }
}
