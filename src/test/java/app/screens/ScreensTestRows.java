package app.screens;

import org.junit.rules.ExternalResource;

import app.speedtest.database.ChoiceRecordDao;
import app.speedtest2.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/** Stores speed test rows the way the app does, for the screen tests, each with a database of its own. */
final class ScreensTestRows {
    private ScreensTestRows() {}

    /** A history database of its own for each test, closed after it. */
    static ExternalResource freshDatabase() {
        return new ExternalResource() {
            @Override
            protected void before() {
                SpeedTestDatabase.instance = null;
            }

            @Override
            protected void after() {
                SpeedTestDatabase.instance.close();
                SpeedTestDatabase.instance = null;
            }
        };
    }

    static SpeedTestResult store(ChoiceRecordDao dao, String name, long time, int connectionType,
                                 double lat, double lon, long download, long upload, long latency) {
        SpeedTestResult r = new SpeedTestResult();
        r.name = name;
        r.timeMillis = time;
        r.networkConnectionTypeInt = connectionType;
        r.latitude = lat;
        r.longitude = lon;
        r.downloadSpeedTrimmed = download;
        r.uploadSpeedTrimmed = upload;
        r.minMedianLatency = latency;
        r.id = dao.insert(r);
        return r;
    }
}
