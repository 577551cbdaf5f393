package meteor.test.and.grade.internet.connection.speed.database;

import app.speedtest.database.AppChoiceDao;
import app.speedtest.database.AppChoiceDaoImpl;
import app.speedtest.database.ChoiceRecordDao;
import app.speedtest.database.SpeedTestDaoImpl;

/**
 * Generated-style subclass that hands out one DAO of each kind per database instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SpeedTestDatabase_Impl extends SpeedTestDatabase {
  public volatile ChoiceRecordDao _choiceRecordDao;

  public volatile AppChoiceDao _appChoiceDao;

  // Double-checked locking: the volatile field lets the fast path skip the lock, and the second
  // check under the lock keeps two threads from each creating a DAO.
  @Override
  public AppChoiceDao appChoiceDao() {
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
          // The record DAO is backed by SpeedTestDaoImpl, not a class named after ChoiceRecordDao.
          _choiceRecordDao = new SpeedTestDaoImpl(this);
        }
        return _choiceRecordDao;
      }
    }
  }
}
