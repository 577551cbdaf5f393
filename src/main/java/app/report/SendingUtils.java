/*
 * Uploads results at standard frequency for each measurement type whose measurement class is a
 * TestDataSource, and sets a running flag for the duration. The list of such types is built on the
 * first call and reused by later calls.
 */
package app.report;

import android.database.sqlite.SQLiteException;

import app.apikey.AppConfig;
import app.config2.AppSettings;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultSource;
import d.c.a.n.task.TestDataSource;
import app.telemetry.storage.IpPreferences;

import java.util.ArrayList;
import java.util.List;

public class SendingUtils {
  public static void runAll() {
    SendingUtils.SendingFlags.running = true;
    if (SendingUtils.SendingFlags.pending == null) {
      SendingUtils.SendingFlags.pending = new ArrayList<>();
      for (MeasurementType t : MeasurementType.values()) {
        // EMPTY and DAILY are skipped explicitly. Other types are kept only if their measurement
        // type class can be assigned to TestDataSource.
        if (t != MeasurementType.EMPTY && t != MeasurementType.DAILY) {
          if (TestDataSource.class.isAssignableFrom(t.getMeasurementType())) {
            SendingUtils.SendingFlags.pending.add(t);
          }
        }
      }
    }
    for (MeasurementType type : SendingUtils.SendingFlags.pending) {
      TestDataSource measurement = (TestDataSource) type.getMeasurement();
      try {
        // The config is reloaded and the shared Uploader's config reset for every type. An
        // SQLiteException skips only that type, and the loop continues with the next one.
        AppConfig config = AppConfig.load(IpPreferences.AppContextProvider.INSTANCE);
        Uploader uploader = Uploader.InstanceHolder.instance;
        uploader.config = config;
        ResultSource source = (ResultSource) measurement.getSource();
        AppSettings settings = app.config2.AppConfig.getInstance().config;
        uploader.send(type, measurement, source, Uploader.Frequency.STANDARD, settings);
      } catch (SQLiteException ignored) {

      }
    }

    SendingUtils.SendingFlags.running = false;
  }

  public static class SendingFlags {
    /**
     * volatile so other threads see the flag as soon as it changes.
     */
    public static volatile boolean running;
    public static List<MeasurementType> pending;
  }
}
