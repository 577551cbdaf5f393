/*
 * Decides where and when measurement results are uploaded. buildUrl maps a measurement type to a
 * path under the configured data endpoint. isWindowOpen checks whether the current time falls
 * inside an upload window and whether the connection triggers still required by then are met.
 * Uploader reaches this class through the SingletonHolder instance and sets its settings field
 * before each URL build. lastSendTime and windowStart are static, so all instances share them.
 */
package app.report;

import android.os.Looper;

import app.config2.AppSettings;
import app.measurement.MeasurementType;
import app.apikey.AppConfig;
import app.apikey.BaseConfig;
import schedule.ConnectionMonitor;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.List;

public class UploadPolicy {
    /**
     * Static, so ResetTimerTask can clear it without holding an instance.
     */
    public static long lastSendTime = 0;
    public AppSettings settings;
    public static long windowStart = 0;
    public final List<ConnectionMonitor.ConnectionTrigger> triggers = new ArrayList<>();

    public static final class SingletonHolder {
        /**
         * Created on first access of SingletonHolder, through the JVM's lazy class initialisation.
         */
        public static final UploadPolicy INSTANCE = new UploadPolicy(null);
    }

    public UploadPolicy(ResetTimerTask resetTimerTask) {
        // Order matters: isWindowOpen drops triggers from the end, so POWER_CONNECTED goes before
        // WIFI_CONNECTED.
        this.triggers.add(ConnectionMonitor.ConnectionTrigger.WIFI_CONNECTED);
        this.triggers.add(ConnectionMonitor.ConnectionTrigger.POWER_CONNECTED);
    }

    public String buildUrl(BaseConfig baseConfig, MeasurementType measurementType) {
        String path;
        // The switch keys on the enum ordinal, so reordering MeasurementType constants changes the
        // paths. Ordinals 0, 9, 11 and anything above 12 fall through to an empty path.
        switch (measurementType.ordinal()) {
            case 1:
                path = "core";
                break;
            case 2:
                path = "report";
                break;
            case 3:
                path = "speed";
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                path = "video";
                break;
            case 8:
                path = "udp";
                break;
            case 10:
                path = "reflection";
                break;
            case 12:
                path = "daily";
                break;
            default:
                path = "";
                break;
        }
        // config must be an AppConfig whose dataEndpoint parses as a URL, since HttpUrl.parse
        // returns null otherwise. For example, ordinal 3 yields the endpoint followed by
        // /android/v3/speed.
        HttpUrl.Builder builder = HttpUrl.parse(((AppConfig) baseConfig).dataEndpoint).newBuilder();
        builder.addPathSegments("android/v3");
        builder.addPathSegment(path);
        return builder.build().toString();
    }

    /**
     * Before start+min(minDelay,maxDelay) this returns false, and after start+maxDelay it returns
     * true. In between, triggers are dropped as time passes. For example, with delay 0, max 100
     * and two triggers, step is 50, so at 60 POWER_CONNECTED is removed. Removal changes the
     * list used for this call only.
     */
    public boolean isWindowOpen(long start, long minDelay, long maxDelay) {
        Thread currentThread = Thread.currentThread();
        currentThread.getId();
        Looper.myLooper();
        Looper.getMainLooper();
        long currentTimeMillis = System.currentTimeMillis();
        long delay = Math.min(minDelay, maxDelay);
        long earliest = start + delay;
        if (earliest > currentTimeMillis) {
            return false;
        }
        if (start + maxDelay < currentTimeMillis) {
            return true;
        }
        // Each elapsed step between the two delays drops the last remaining trigger
        List<ConnectionMonitor.ConnectionTrigger> remaining = new ArrayList<>(this.triggers);
        int size = remaining.size();
        // When maxDelay equals the delay, step is 0 and no trigger is removed, so every trigger
        // must still be met.
        long step = size > 0 ? (maxDelay - delay) / ((long) size) : 0;
        for (int i = 1; i <= size; i++) {
            if (currentTimeMillis > i * step + earliest) {
                remaining.remove(remaining.size() - 1);
            }
        }
        for (ConnectionMonitor.ConnectionTrigger trigger : remaining) {
            // A new ConnectionMonitor is built for each remaining trigger, and a single trigger
            // without a related measurement closes the window. With no triggers left, the result
            // is true.
            if (!new ConnectionMonitor().hasMeasurementRelatedToEventName(trigger.name())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for exactly the eight listed types and false for all others, CORE included.
     */
    public boolean isExtended(MeasurementType measurementType) {
        return measurementType == MeasurementType.CORE_X_SPEED || measurementType == MeasurementType.CORE_X_REPORT || measurementType == MeasurementType.CORE_X_UDP || measurementType == MeasurementType.REFLECTION || measurementType == MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST || measurementType == MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST || measurementType == MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST || measurementType == MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST;
    }
}
