package app.screens;

import app.speedtest.database.ChoiceRecordDao;
import app.speedtest2.SpeedTestResult;

/** Stores speed test rows the way the app does, for the screen tests. */
final class ScreensTestRows {
    private ScreensTestRows() {}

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
