package app.speedtest.database;

import app.speedtest2.SpeedTestResult;

import java.util.List;

public interface ChoiceRecordDao {

    long insert(SpeedTestResult model);

    SpeedTestResult findById(long id);

    SpeedTestResult findFirst();

    SpeedTestResult findNewest();

    /**
     * Together with getMinId and getCount these describe the stored id range, not necessarily
     * contiguous ids.
     */
    long getMaxId();

    long getMinId();

    long getCount();

    long getLastInsertId();

    int renameById(long id, String name);

    void setName(long id, String name);

    List<SpeedTestResult> findAll(long id);

    int update(SpeedTestResult entry);

    SpeedTestResult findCurrent();
}
