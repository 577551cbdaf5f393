/*
 * Gathers install attribution, permission, feature flag, operator, location and Play services
 * values for a report, one field at a time through getAttribute. UTM values come from the
 * oscontribution shared preferences, which parseReferrer fills from an install referrer string;
 * the rest come from permission, config, telephony and measurement helpers. Operator names, the
 * network ID and the location sample are cached in fields after the first successful load, so
 * later calls on the same object reuse them. Roaming and config flags are returned as 1, 0 or null
 * through booleanToInteger.
 */
package d.c.a.n.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.cache.ClientProvider;
import app.cache.store.MetricField;
import app.cell.scan.AttributionCache;
import app.cell.scan.CellLocationTask;
import app.cell.scan.DownloadTask;
import app.cell.scan.LocationSample;
import app.cell.scan.TelephonyRecord;
import app.config2.AppConfig;
import app.measurement.FinishListener;
import app.permission.PermissionHelper;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import app.util2.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportCollector {
    // UTM (Urchin Tracking Module)
    public final CollectorField[] utmKeys = new CollectorField[]{CollectorField.UTM_SOURCE, CollectorField.UTM_MEDIUM, CollectorField.UTM_TERM, CollectorField.UTM_CONTENT, CollectorField.UTM_CAMPAIGN};
    /**
     * List form of utmKeys, so that getAttribute can test membership with contains.
     */
    public final ArrayList<CollectorField> utmKeyList = new ArrayList<>(Arrays.asList(utmKeys));

    public LocationSample locationInfo;

    public String networkName;

    public String simOperatorName;

    public AttributionCache cache;

    public String mccMnc;


    public Object getAttribute(CollectorField field) {
        Object result = null;
        // UTM fields short-circuit the switch; a key never written by parseReferrer reads as an
        // empty string, not null.
        if (utmKeyList.contains(field)) {
            final String key = field.getName();
            return AppContext.appContext.getSharedPreferences("oscontribution", 0).getString(key, "");
        }
        switch (field) {
            case PM_READ_PHONE_STATE:
                return checkPermission(Manifest.permission.READ_PHONE_STATE);
            case PM_ACCESS_FINE_LOCATION:
                return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            case PM_ACCESS_COARSE_LOCATION:
                return checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            case PM_ACCESS_BACKGROUND_LOCATION:
                return PermissionHelper.PermissionRegistry.INSTANCE.isBackgroundLocationGranted();
            // Runs a CellLocationTask synchronously by calling perform and then retrieveResult. If
            // the result is missing or the value is not a Boolean, roaming stays null and so does
            // the attribute.
            case IS_NETWORK_ROAMING: {
                final CellLocationTask cellLocationTask = new CellLocationTask();
                cellLocationTask.perform(null);
                final TelephonyRecord telephonyRecord = (TelephonyRecord) cellLocationTask.retrieveResult();
                Boolean roaming = null;
                try {
                    roaming = (Boolean) telephonyRecord.getValue(TelephonyRecord.TelephonyField.IS_NETWORK_ROAMING);
                } catch (ClassCastException | NullPointerException ignored) { }
                return booleanToInteger(roaming);
            }
            case IS_CORE_ENABLED:
                // Missing config keys default to false, so these three fields report 0 rather than
                // null.
                return booleanToInteger(AppConfig.getInstance().config.backgroundConfig.getBooleanOr("core_enabled", false));
            case IS_SPEED_CELL_ENABLED:
                return booleanToInteger(AppConfig.getInstance().config.backgroundConfig.getBooleanOr("speed_cell_enabled", false));
            case IS_SPEED_WIFI_ENABLED:
                return booleanToInteger(AppConfig.getInstance().config.backgroundConfig.getBooleanOr("speed_wifi_enabled", false));
            case TOS_NETWORK_NAME:
                // One load fills both operator names, so whichever field is asked for first also
                // primes the other; a name that is still null is loaded again on the next request.
                if (networkName == null) { loadOperatorNames(); }
                return networkName;
            case TOS_NETWORK_NAME_SIM:
                if (simOperatorName == null) { loadOperatorNames(); }
                return simOperatorName;
            case TOS_SB_NETWORK_ID:
                // Computed once and cached, and a null value is retried on the next call. Below
                // API 24, or without phone state permission, the field stays null.
                if (mccMnc == null) {
                    ClientProvider.getProvider();
                    if (Build.VERSION.SDK_INT < 24) { return result; }
                    if (PermissionHelper.PermissionRegistry.INSTANCE.hasPhoneState()) {
                        @SuppressLint("MissingPermission") SubscriptionManager subscriptionManager;
                        try {
                            subscriptionManager = (SubscriptionManager) AppContext.appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                            if (subscriptionManager != null) {
                                SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
                                if (info != null) {
                                    // The empty string forces string concatenation of the two
                                    // parts: MCC 310 and MNC 260 give 310260, where adding two
                                    // ints would give 570.
                                    mccMnc = info.getMcc() + "" + info.getMnc();
                                    if (mccMnc.equals("null")) { mccMnc = null; }
                                }
                            }
                        } catch (NoClassDefFoundError e) { }
                    }
                }
                return mccMnc;
            case TOS_LATITUDE: {
                // Latitude and longitude share one cached LocationSample, so both come from the
                // same fix.
                final LocationSample set = getLocationInfo();
                if (set != null) {
                    return set.getLocation().mLatitude;
                } else {
                    return null;
                }
            }
            case TOS_LONGITUDE: {
                final LocationSample set = getLocationInfo();
                if (set != null) {
                    return set.getLocation().mLongitude;
                } else {
                    return null;
                }
            }
            case TOS_GOOGLE_PLAY_SERVICES_VERSION:
                // A constant of the Play services client library, not a query of the services
                // installed on the device.
                return GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        }
        return result;
    }

    /**
     * Maps true to 1 and false to 0, and keeps null as null, so an unknown state stays distinct
     * from false.
     */
    public static Integer booleanToInteger(Boolean value) {
        if (value == null) return null;
        return value ? 1 : 0;
    }

    /**
     * Runs DownloadTask synchronously only while no sample is cached; a null result leaves the
     * field null, so the task runs again on the next call.
     */
    public final LocationSample getLocationInfo() {
        if (locationInfo == null) {
            final DownloadTask downloadTask = new DownloadTask();
            downloadTask.perform(null);
            locationInfo = (LocationSample) downloadTask.retrieveResult();
        }
        return locationInfo;
    }

    /**
     * Each call replaces cache with a new AttributionCache before returning the registry's answer
     * for the given permission.
     */
    public final Object checkPermission(String permission) {
        final CopyOnWriteArrayList<FinishListener> listeners = new CopyOnWriteArrayList<>();
        final AttributionCache newCache = new AttributionCache();
        for (final FinishListener listener : listeners) {
            listener.onFinish();
        }
        cache = newCache;
        return PermissionHelper.PermissionRegistry.INSTANCE.isPermissionGranted(permission);
    }

    /**
     * Called lazily from getAttribute; reads both names from the default TelephonyManager in one
     * pass.
     */
    public final void loadOperatorNames() {
        final TelephonyManager telephonyManager = (TelephonyManager) AppContext.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        networkName = telephonyManager.getNetworkOperatorName();
        simOperatorName = telephonyManager.getSimOperatorName();
    }

    /**
     * Saves the whole referrer under install_referrer_full, then splits it on & and stores each
     * key=value pair under the name of the CollectorField that parseEnumKey returns. The value is
     * everything after the first =, so a=b=c yields b=c; a pair with no = gets indexOf -1 and the
     * whole pair becomes the value. An exception for one pair skips only that pair, and a null
     * referrer writes nothing.
     */
    public void parseReferrer(String referrerUrl) {
        if (referrerUrl == null) { return; }
        AppContext.appContext.getSharedPreferences("oscontribution", 0).edit()
            .putString("install_referrer_full", referrerUrl)
            .apply();
        for (String referrerValue : referrerUrl.split("&")) {
            try {
                final CollectorField collectorKey = AppContext.parseEnumKey(referrerValue);
                final String value = referrerValue.substring(referrerValue.indexOf("=") + 1);
                final String key = collectorKey.getName();
                AppContext.appContext.getSharedPreferences("oscontribution", 0).edit()
                    .putString(key, value)
                    .apply();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Report fields, each with the value class it carries and the version number at which it was
     * added, exposed through MetricField.
     */
    public enum CollectorField implements MetricField {
        // Google Analytics fields
        UTM_SOURCE(3019000, String.class),
        UTM_MEDIUM(3019000, String.class),
        UTM_TERM(3019000, String.class),
        UTM_CONTENT(3019000, String.class),
        UTM_CAMPAIGN(3019000, String.class),
        // Permissions
        PM_READ_PHONE_STATE(3028000, Integer.class),
        PM_ACCESS_FINE_LOCATION(3028000, Integer.class),
        PM_ACCESS_COARSE_LOCATION(3028000, Integer.class),
        PM_ACCESS_BACKGROUND_LOCATION(3043000, Integer.class),
        // Roaming state and enabled features
        IS_NETWORK_ROAMING(3028000, Boolean.class),
        IS_CORE_ENABLED(3028000, Boolean.class),
        IS_SPEED_CELL_ENABLED(3028000, Boolean.class),
        IS_SPEED_WIFI_ENABLED(3028000, Boolean.class),
        // Network operator, location and Play services version
        TOS_NETWORK_NAME(3028000, String.class),
        TOS_NETWORK_NAME_SIM(3028000, String.class),
        TOS_SB_NETWORK_ID(3028000, String.class),
        TOS_LATITUDE(3029000, Double.class),
        TOS_LONGITUDE(3029000, Double.class),
        TOS_GOOGLE_PLAY_SERVICES_VERSION(3033000, Integer.class);

        public final Class type;
        public final int version;

        CollectorField(final int version, final Class type) {
            this.type = type;
            this.version = version;
        }

        @Override public String getName() {
            return name();
        }

        @Override public Class getType() {
            return type;
        }

        @Override public int getVersionAdded() {
            return version;
        }
    }
}
