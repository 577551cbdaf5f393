/*
 * Collects device, telephony and app facts and renders each as a String keyed by DeviceInfoKey,
 * through one lazily built instance from getInstance. getInfo dispatches on the key. Several cases
 * fill public cache fields on first use (hashed device id, phone type, operator codes, type
 * allocation code, FCM id) and reuse them until they come back null or empty. Telephony reads go
 * through getTelephonyManager, which depends on the static application context. Persisted values
 * (time-based id, FCM id, run speed) share one private SharedPreferences file, and the raw device
 * id is hashed with the first available digest before it is reported.
 */
package d.c.a.n.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.cache.store.MetricField;
import app.util2.AppContext;
import app.config2.AppConfig;
import app.permission.PermissionHelper;
import app.telemetry.storage.CryptoUtil;
import app.telemetry.storage.DeviceState;
import app.telemetry.storage.IpPreferences;
import app.cache.ClientProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.util.Random;

import org.json.JSONObject;

public class DeviceInfo {
    private static final String SHA_512 = "SHA-512";
    private static final String MD2 = "MD2";
    private static final String MD5 = "MD5";
    private static final String SHA_256 = "SHA-256";
    private static final String RESULT_KEY_DELIMITER = "_";
    public static final String DEVICE_ID_TIME_SHARED_PREFERENCES_KEY = "DEVICE_ID_TIME";
    public static final String FCM_ID_SHARED_PREF_KEY = "fcmId";
    private static final int RUN_SPEED_DEFAULT = -1;
    private static final String SHARED_PREFERENCES_KEY_RUN_SPEED = "runSpeed";
    public static final String notApplicable = "";
    /**
     * Source of the eight random characters appended to a newly generated time-based id in
     * getDeviceIdFromTime2.
     */
    public final Random random = new Random();
    /**
     * The caches below are filled lazily by getInfo and its helpers; a null value (or an empty
     * one, for the hashed id) means the lookup is tried again on the next call.
     */
    public String typeAllocationCode;
    public String phoneType;
    public String deviceId;
    public String deviceIdTime;
    public String fcmId;
    public String hashedDeviceId;
    /**
     * -1 doubles as the not-yet-loaded marker, so a stored value of -1, or no stored value, makes
     * getRunSpeed read preferences on every call.
     */
    public int runSpeed = -1;
    public String networkOperator;
    public String simOperator;
    public String manufacturerCode;
    /**
     * AppConfig captured when the single instance is first built; the CONFIG_ID case reads its
     * JSON.
     */
    public final AppConfig owner;

    /**
     * Each constant pairs the value type it declares with the int that getVersionAdded reports,
     * and getName gives the constant's name. getInfo still returns every key as a String whatever
     * type is declared, so COLLECTION_SPEED comes back as text such as "5" and TOS_TIME as epoch
     * milliseconds in text.
     */
    public enum DeviceInfoKey implements MetricField {

        MODEL(3000000, String.class),
        MANUFACTURER(3000000, String.class),
        DEVICE_ID(3000000, String.class),
        DEVICE_ID_TIME(3009000, String.class),
        SERIAL(3009000, String.class),
        TOS_APP_VERSION_CODE(3000000, String.class),
        PHONE_TYPE(3006000, String.class),
        TOS_NETWORK_ID(3000000, String.class),
        TOS_NETWORK_ID_SIM(3000000, String.class),
        COLLECTION_SPEED(3002000, Integer.class),
        TOS_TIME(3005000, Time.class),
        CLIENT_CODE(3006000, String.class),
        TYPE_ALLOCATION_CODE(3009000, String.class),
        PACKAGE_NAME(3023000, String.class),
        FCM_ID(3023000, String.class),
        ANDROID_TARGET_SDK(3024000, Integer.class),
        CONFIG_ID(3025000, Integer.class),
        MANUFACTURER_CODE(3044000, String.class),
        PHONE_COUNT(3048000, Integer.class),
        SDK_GENERATION(3055000, Integer.class),
        ;

        public final Class type;
        public final int version;

        <T> DeviceInfoKey(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }

        @Override
        public String getName() {
            return name();
        }
    }

    private DeviceInfo(AppConfig owner) {
        this.owner = owner;
    }

    /**
     * @return a documented String representation of the DeviceInfoKey is returned
     */
    public String getInfo(DeviceInfoKey deviceInfoKey) {
        String value;
        switch (deviceInfoKey) {
            case MODEL:
                value = Build.MODEL;
                break;
            case MANUFACTURER:
                value = Build.MANUFACTURER;
                break;
            case DEVICE_ID:
                // The hashed id is computed once and reused; when no raw id is obtainable,
                // hashDeviceId yields null and the next call tries again.
                if (TextUtils.isEmpty(hashedDeviceId)) {
                    hashedDeviceId = hashDeviceId(getDeviceId());
                }
                value = hashedDeviceId;
                break;
            case DEVICE_ID_TIME:
                value = getDeviceIdFromTime2();
                break;
            case SERIAL:
                ClientProvider.getRegistry();
                value = "unknown";
                // Serial stays "unknown" from SDK 29 on; below 26 the Build field is used
                // directly; from 26 to 28 getSerial is called only with phone-state permission,
                // else "unknown" stays.
                if (Build.VERSION.SDK_INT < 29) {
                    ClientProvider.getRegistry();
                    if (Build.VERSION.SDK_INT < 26) {
                        value = Build.SERIAL;
                    } else if (PermissionHelper.PermissionRegistry.INSTANCE.hasPhoneState()) {
                        value = Build.getSerial();
                    }
                }
                break;
            case TOS_APP_VERSION_CODE:
                value = DeviceState.getVersionCode(getContext()) + "";
                break;
            case PHONE_TYPE:
                // A null phone type means no TelephonyManager was available, so it is looked up
                // again next time.
                if (phoneType == null) {
                    phoneType = getPhoneType();
                }

                value = phoneType;
                break;
            case CLIENT_CODE:
                value = app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE).clientCode;
                break;
            case COLLECTION_SPEED:
                value = String.valueOf(getRunSpeed());
                break;
            case TOS_NETWORK_ID:
                // loadTelephonyInfo fills all three operator fields at once, so whichever of these
                // keys is asked for first also primes the others.
                if (networkOperator == null) {
                    loadTelephonyInfo();
                }
                value = networkOperator;
                break;
            case TOS_NETWORK_ID_SIM:
                if (simOperator == null) {
                    loadTelephonyInfo();
                }
                value = simOperator;
                break;
            case TOS_TIME:
                // Milliseconds since the epoch as text, not a Time value.
                value = System.currentTimeMillis() + "";
                break;
            case TYPE_ALLOCATION_CODE:
                String retTypeAllocationCode = null;
                try {
                    if(typeAllocationCode == null) {
                        ClientProvider.getRegistry();
                        // From SDK 29 the platform reports the code; earlier it is cut from the
                        // raw device id, so a 15-digit id "123456789012345" gives "12345678",
                        // while a null or shorter id passes through unchanged.
                        if (Build.VERSION.SDK_INT >= 29) {
                            TelephonyManager manager = getTelephonyManager(getContext());
                            if(manager != null){
                                retTypeAllocationCode = manager.getTypeAllocationCode();
                            }
                        } else {
                            String deviceIdLocal = getDeviceId();
                            if(deviceIdLocal == null || deviceIdLocal.length() < 8) {
                                retTypeAllocationCode = deviceIdLocal;
                            } else {
                               retTypeAllocationCode = deviceIdLocal.substring(0, 8);
                            }
                        }
                        // Stored even when null, so a failed lookup is retried; an exception skips
                        // this store and the case returns whatever was cached.
                        typeAllocationCode = retTypeAllocationCode;
                    }
                } catch(Exception e) {
                }

                value = typeAllocationCode;
                break;
            case PACKAGE_NAME:
                Context context = getContext();
                value = context != null ? context.getPackageName() : null;
                break;
            case FCM_ID:
                if (fcmId == null) {
                    // Defaults to an empty string, which is then cached, so a value written to
                    // preferences later is not seen by this instance unless the field is reset.
                    fcmId = getSharedPreferences().getString(FCM_ID_SHARED_PREF_KEY, "");
                }
                value = fcmId;
                break;
            case ANDROID_TARGET_SDK:
                value = String.valueOf(DeviceState.getTargetSdkVersion(getContext()));
                break;
            case CONFIG_ID:
                JSONObject meta = owner.config.content.json;
                // -999 is returned when metaId is missing or not an int, because getInt throws and
                // the exception is swallowed.
                int metaId = -999;
                try {
                    metaId = meta.getInt("metaId");
                } catch (Exception e) {
                }
                value = String.valueOf(metaId);
                break;
            case MANUFACTURER_CODE:
                // manufacturerCode is set only on SDK 29 and later, so on older devices every
                // MANUFACTURER_CODE request reloads telephony info and still yields null.
                if (manufacturerCode == null) {
                    loadTelephonyInfo();
                }
                value = manufacturerCode;
                break;
            case PHONE_COUNT:
                TelephonyManager telephonyManager = getTelephonyManager(getContext());
                int phoneCount = -1;
                if (telephonyManager != null) {
                    ClientProvider.getRegistry();
                    if (Build.VERSION.SDK_INT >= 23) {
                        phoneCount = telephonyManager.getPhoneCount();
                    }
                }
                // No TelephonyManager, or an SDK below 23, leaves -1, which is reported as the
                // empty notApplicable string.
                value = phoneCount > -1 ? String.valueOf(phoneCount) : notApplicable;
                break;
            case SDK_GENERATION:
                value = String.valueOf(3);
                break;
            default:
                value = notApplicable;
                break;
        }

        return value;
    }

    private Context getContext() {
        return AppContext.appContext;
    }

    @SuppressWarnings("ConstantConditions")
    public TelephonyManager getTelephonyManager(Context context) {
        // Null when no context is available; every caller here checks for null before use.
        return context != null ? (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE) : null;
    }

    /**
     * Overwrites the operator caches only when a TelephonyManager exists; with none, they keep
     * their previous values.
     */
    @SuppressLint("NewApi")
    public final void loadTelephonyInfo() {
        TelephonyManager manager = getTelephonyManager(getContext());

        if (manager != null) {
            networkOperator = manager.getNetworkOperator();
            simOperator = manager.getSimOperator();

            ClientProvider.getRegistry();
            if (Build.VERSION.SDK_INT >= 29) {
                manufacturerCode = manager.getManufacturerCode();
            }
        }
    }

    private String getPhoneType() {
        String phoneType = null;
        TelephonyManager manager = getTelephonyManager(getContext());

        if (manager != null) {
            // Known constants map to names; any other code is returned as its decimal text, so 7
            // becomes "7". The result is null when no manager exists.
            int type = manager.getPhoneType();
            switch (type) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = "None";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneType = "SIP";
                    break;
                default:
                    phoneType = type + "";
            }
        }

        return phoneType;
    }

    /**
     * Hashes the platform-default bytes of the id and renders each digest byte with
     * Integer.toHexString, without zero padding, so byte 0x0A adds "a" and 0xFF adds "ff". If no
     * digest is available, the raw bytes are hex-encoded instead; null input gives null.
     */
    private String hashDeviceId(String rawDeviceId) {
        String hashedDeviceId = null;

        if (rawDeviceId != null) {
            byte[] rawDeviceIdBytes = rawDeviceId.getBytes();
            try {
                MessageDigest messageDigest = getMessageDigest();
                messageDigest.update(rawDeviceIdBytes);
                byte[] hashBytes = messageDigest.digest();
                StringBuilder stringBuilder = new StringBuilder();
                for (byte hashByte : hashBytes) {
                    stringBuilder.append(Integer.toHexString(0xFF & hashByte));
                }
                hashedDeviceId = stringBuilder.toString();
            } catch (NoSuchAlgorithmException nae) {
                hashedDeviceId = new String(CryptoUtil.toHex(rawDeviceIdBytes));
            }
        }

        return hashedDeviceId;
    }

    /**
     * Tries MD5, MD2, SHA-512 and then SHA-256, returning the first the runtime provides;
     * reordering the checks would change every hashed id produced on a device.
     */
    public final MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
        if (isDigestAvailable(MD5)) {
            return MessageDigest.getInstance(MD5);
        } else if (isDigestAvailable(MD2)) {
            return MessageDigest.getInstance(MD2);
        } else if (isDigestAvailable(SHA_512)) {
            return MessageDigest.getInstance(SHA_512);
        } else if (isDigestAvailable(SHA_256)) {
            return MessageDigest.getInstance(SHA_256);
        } else {
            throw new NoSuchAlgorithmException();
        }
    }

    public final boolean isDigestAvailable(String digestName) {
        try {
            MessageDigest.getInstance(digestName);
            return true;
        } catch (NoSuchAlgorithmException nae) {
            return false;
        }
    }

    /**
     * Reads the telephony device id only below SDK 29, with a context and phone-state permission;
     * otherwise it returns whatever is cached, possibly null. A non-empty result is kept and never
     * re-read.
     */
    public final String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            ClientProvider.getRegistry();
            if (Build.VERSION.SDK_INT < 29 && getContext() != null && PermissionHelper.PermissionRegistry.INSTANCE.hasPhoneState()) {
                TelephonyManager manager = getTelephonyManager(getContext());

                if (manager != null) {
                    deviceId = manager.getDeviceId();
                }
            }
        }

        return deviceId;
    }

    /**
     * Returns, in order, the in-memory value, the persisted one, or a new id of the form
     * millis_chars; for t = 1000 it is "1000_" followed by eight characters picked from the table
     * by random indexes 0 to 61. A new id is persisted with apply, so it stays the same across
     * restarts unless preferences are cleared.
     */
    @SuppressLint("HardwareIds")
    public String getDeviceIdFromTime2() {
        String deviceIdFromTimeLocal = deviceIdTime;
        if(deviceIdFromTimeLocal != null) {
            return deviceIdFromTimeLocal;
        }
        String sharedPrefDeviceIdTime = getSharedPreferences().getString(DEVICE_ID_TIME_SHARED_PREFERENCES_KEY, null);
        if (sharedPrefDeviceIdTime == null) {
            long t = System.currentTimeMillis();
            StringBuilder rand = new StringBuilder(8);
            String table = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            for (int r = 0; r < 8; r++) {
                int n = random.nextInt(62);
                rand.append(table.charAt(n));
            }
            String rnd = rand.toString();
            sharedPrefDeviceIdTime = t + RESULT_KEY_DELIMITER + rnd;
            getSharedPreferences().edit().putString(DEVICE_ID_TIME_SHARED_PREFERENCES_KEY, sharedPrefDeviceIdTime).apply();
        }
        deviceIdTime = sharedPrefDeviceIdTime;
        return sharedPrefDeviceIdTime;
    }

    /**
     * One private preferences file backs the time-based id, the FCM id and the run speed; it
     * dereferences the static application context, which must already be set.
     */
    private SharedPreferences getSharedPreferences() {
        return AppContext.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE);
    }

    public int getRunSpeed() {
        if (runSpeed == -1) {
            SharedPreferences sp = getSharedPreferences();
            int runSpeed = sp.getInt(SHARED_PREFERENCES_KEY_RUN_SPEED, RUN_SPEED_DEFAULT);
            this.runSpeed = runSpeed;
        }

        return runSpeed;
    }

    /**
     * Updates memory and persistence together, so getRunSpeed returns the new value without
     * reading preferences.
     */
    public void setRunSpeed(int runSpeed) {
        this.runSpeed = runSpeed;
        getSharedPreferences().edit().putInt(SHARED_PREFERENCES_KEY_RUN_SPEED, runSpeed).apply();
    }

    /**
     * A helper method to check if package is installed on this device.
     */
    public boolean isPackageInstalled(String packageName, PackageManager pm) {
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Holds the single instance created by getInstance.
     */
    public static final class Holder {
        public static DeviceInfo instance;
    }

    /**
     * Both the method lock and the Holder lock guard creation, so at most one instance is built.
     * AppConfig.getInstance is still called on every request, but its result is used only the
     * first time.
     */
    public static synchronized DeviceInfo getInstance() {
        AppConfig config = AppConfig.getInstance();
        synchronized (Holder.class) {
            if (Holder.instance == null) {
                Holder.instance = new DeviceInfo(config);
            }
            return Holder.instance;
        }
    }
}
