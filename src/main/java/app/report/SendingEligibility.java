/*
 * Decides whether the daily report may be sent now and computes delays to day boundaries shifted
 * by a per-install random offset. trySendDaily allows a check only from one hour after the latest
 * daily record. It loads the last daily send time from the database, or falls back to two days
 * before install, derives the delay to the next offset day boundary and asks UploadPolicy whether
 * the send window is open. A passed check stamps lastDailySend with the current time, and a timer
 * clears it ten seconds later.
 */
package app.report;

import app.config2.AppSettings;
import app.config2.JsonConfig;
import app.telemetry.storage.DeviceState;
import app.util2.AppContext;

import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONObject;

public class SendingEligibility {
  public static long lastDailySend;
  public static long lastCheck;
  /**
   * 46800000 is a sentinel meaning not yet loaded. The random offsets drawn below lie in
   * [-43200000, 43199999], so they can never equal it.
   */
  public static Integer randomOffset = 46800000;

  public static long delayUntilNextSend(long lastTransmitTime) {
    long msSinceLastMidnight = TimeZone.getDefault().getOffset(System.currentTimeMillis());
    // Example with a zone offset of 3600000 and lastTransmitTime 90000000: the boundary is
    // 169200000, so 79200000 − 3600000 = 75600000. The random offset is added, and the result is
    // then shifted by at most one day toward the range 0 to 86400000.
    long dayStartTime =
        nextDayBoundary(lastTransmitTime, msSinceLastMidnight) - lastTransmitTime - 3600000L;
    dayStartTime += getRandomOffset();
    if (dayStartTime < 0) {
      dayStartTime += 86400000L;
    }

    if (dayStartTime > 86400000L) {
      dayStartTime -= 86400000L;
    }

    return dayStartTime;
  }

  public static int getRandomOffset() {
    // The stored preference is read only while the field still holds the sentinel. A fresh offset
    // is drawn and persisted only if the preference also holds it, so each install keeps one
    // offset.
    if (randomOffset == null || randomOffset == 46800000) {
      randomOffset =
          AppContext.appContext
              .getSharedPreferences("oscontribution", 0)
              .getInt("pref_random_12_hour_offset", 46800000);
      if (randomOffset == 46800000) {
        randomOffset = new Random().nextInt(86400000) - 43200000;
        AppContext.appContext
            .getSharedPreferences("oscontribution", 0)
            .edit()
            .putInt("pref_random_12_hour_offset", randomOffset)
            .apply();
      }
    }

    return randomOffset;
  }

  public static long nextDayBoundary(long timeMillis, long msSinceLastMidnight) {
    // Rounds timeMillis up to a whole multiple of 86400000 and subtracts msSinceLastMidnight,
    // adding one day if that lands before timeMillis. Example: 90000000 with 3600000 gives
    // 172800000 − 3600000 = 169200000. A negative offset moves the boundary later.
    long nextDayBoundary =
        ((long) Math.ceil((double) timeMillis / 8.64E07)
            * 86400000L)
            - msSinceLastMidnight;
    if (nextDayBoundary < timeMillis) {
      nextDayBoundary += 86400000L;
    }

    return nextDayBoundary;
  }

  public static synchronized boolean trySendDaily(AppSettings csc, StatsDatabase db) {
    if (!DeviceState.isCacheDisabled()) {
      if (lastCheck == 0L) {
        lastCheck = db.latestTime(Uploader.Frequency.DAILY);
      }

      if (System.currentTimeMillis() < lastCheck + 3600000L) {
        return false;
      } else {
        if (lastDailySend == 0L) {
          lastDailySend = db.latestPartialTime(Uploader.Frequency.DAILY);
        }

        // With no daily record, the last send is treated as two days before the first install
        // time, which places it in the past.
        if (lastDailySend == 0L) {
          lastDailySend = DeviceState.getFirstInstallTime(AppContext.appContext) - 172800000L;
        } else if (lastDailySend > System.currentTimeMillis()) {
          db.touchLatest(Uploader.Frequency.DAILY);
        }

        JsonConfig backgroundConfig = ((AppSettings) csc).backgroundConfig;
        int sendingMethod = 1;
        int offset =
            backgroundConfig.getBooleanOr("daily_sending_offset_enabled", true)
                ? getRandomOffset()
                : 0;
        long lastSend = lastDailySend;
        long delay = nextDayBoundary(lastSend, offset) - lastSend;
        JSONObject json = ((AppSettings) csc).backgroundConfig.json;
        try {
          // sendingMethod stays 1 when the config has no integer daily_sending_method, since
          // getInt throws. Method 2 passes delay as the randomization interval; any other value
          // passes delay + 57600000, one day minus eight hours.
          sendingMethod = json.getInt("daily_sending_method");
        } catch (Exception ignored) {
        }
        switch (sendingMethod) {
          case 2:
            UploadPolicy.SingletonHolder.INSTANCE.settings = csc;
            return trySendorSkip(lastDailySend, delay, delay);
          default:
            UploadPolicy.SingletonHolder.INSTANCE.settings = csc;
            return trySendorSkip(lastDailySend, delay, delay + 86400000 - 28800000);
        }
      }
    } else {
      return false;
    }
  }

  private static boolean trySendorSkip(
      long lastDailySend, long interval, long randomizationInterval) {
    // On a positive answer, lastDailySend holds the send time. The timer resets it after 10
    // seconds, so the next check reloads the time from the database.
    if (UploadPolicy.SingletonHolder.INSTANCE.isWindowOpen(lastDailySend, interval, randomizationInterval)) {
      SendingEligibility.lastDailySend = System.currentTimeMillis();
      Timer timer = new Timer();
      timer.schedule(new DailySendResetTask(timer), 10000L);
      return true;
    }
    return false;
  }
}
