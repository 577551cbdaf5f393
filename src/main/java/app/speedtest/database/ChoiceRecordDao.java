package app.speedtest.database;

import app.speedtest2.SpeedTestResult;

import java.util.List;

public interface ChoiceRecordDao {

    long insert(SpeedTestResult model);

    SpeedTestResult getById(long id);

    /** Row with the highest id. */
    SpeedTestResult getLatest();

    /** Row with the largest download + upload sum. */
    SpeedTestResult getFastest();

    /** Row with the smallest download + upload sum. */
    SpeedTestResult getSlowest();

    /** Time of the first stored row, 0 when there is none. */
    long getFirstTime();

    long getCount();

    /** Number of places: distinct cells of 1/50 degree. */
    long countDistinctLocations();

    /** Number of rows measured on the mobile network (connection type 0). */
    long countWithConnectionTypeZero();

    int updateName(long id, String name);

    void updateAppPerformance(long id, String appPerformance);

    /** Rows newer than the given time, newest id first. */
    List<SpeedTestResult> getNewerThan(long time);

    int delete(SpeedTestResult entry);
}
