/*
 * Static helpers about the device and the app. They store the application context in AppContext,
 * read package info, check API level and device model, probe for the ExoPlayer classes, set up
 * crash reporting, pick a weighted random index and write small private files. Shared state lives
 * in AppContext.appContext, CrashHandler.instance and SentryInitializer.instance.
 */
package app.telemetry.storage;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.apikey.AppConfig;
import app.cache.ClientProvider;
import app.util2.AppContext;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import sdk.core.CrashHandler;
import sdk.core.SentryInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

public class DeviceState {
    /**
     * Models are stored in uppercase because isKnownBadDevice compares them against the uppercased
     * Build.MODEL.
     */
    public static List<String> knownDevices;

    static {
        ArrayList<String> devices = new ArrayList<>();
        knownDevices = devices;
        devices.add("Z982");
        knownDevices.add("N9560");
        knownDevices.add("N9137");
        knownDevices.add("ZTE BLADE A330");
    }

    /**
     * Empty content returns false without touching the file. Otherwise the file is replaced in
     * MODE_PRIVATE. A failed write or a null context gives false, and the stream is closed in
     * every case.
     */
    public static boolean writeFile(Context context, String fileName, String content) {
        FileOutputStream stream = null;
        if (content.isEmpty()) {
            return false;
        } else {
            try {
                stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                stream.write(content.getBytes());
            } catch (IOException | NullPointerException e) {
                return false;
            } finally {
                AppContext.closeSilently(stream);
            }

            return true;
        }
    }

    public static void noOp() {
    }

    public static void setContextFromService(Service service) {
        /*
         * Retrieve the application context. represents the global state of the application.
         * */
        AppContext.appContext = service.getApplicationContext();
    }

    /**
     * Any non-Application context is replaced by its application context, so AppContext never
     * holds an Activity or Service.
     */
    public static void setContext(Context context) {
        if (!(context instanceof Application) ) {
            context = context.getApplicationContext();
        }

        AppContext.appContext = context;
    }

    /**
     * Returns "" for null or for any value that is not a String.
     */
    public static String asString(Object value) {
        return !(value instanceof String) ? "" : (String)value;
    }

    /**
     * Returns -1 for null or for any value that is not an Integer; for example, a Long 5L gives
     * -1.
     */
    public static int asInt(Object value) {
        return !(value instanceof Integer) ? -1 : (Integer)value;
    }

    /**
     * True when the reported run speed is -1 or 0.
     */
    public static boolean isCacheDisabled() {
        int runSpeed = d.c.a.n.device.DeviceInfo.getInstance().getRunSpeed();
        return runSpeed == -1 || runSpeed == 0;
    }

    /**
     * Returns early once a CrashHandler exists. Otherwise it loads the Sentry URL from AppConfig,
     * creates SentryInitializer if missing, and builds the CrashHandler on top of it, so the
     * initializer must exist first.
     */
    public static void initCache(Context context) {
        android.os.Process.myPid();
        if (CrashHandler.instance != null) {
            return;
        }

        String sentryUrl = AppConfig.load(IpPreferences.AppContextProvider.INSTANCE).sentryUrl;
        if (SentryInitializer.instance == null) {
            SentryInitializer.instance = new SentryInitializer(context, sentryUrl);
        }
        SentryInitializer sentry = SentryInitializer.instance;
        android.os.Process.myPid();
        if (CrashHandler.instance == null) {
            CrashHandler.instance = new CrashHandler(sentry);
        }
    }

    /**
     * True where the first core sending can run as a job (SendingCoreService, API 26+); below
     * that it goes through an alarm (SendingCoreReceiver).
     */
    public static boolean isServiceSupported() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Whether data collection of the routine SDK is on, as last applied by
     * ScheduleManager.applyState.
     */
    public static boolean isSdkEnabled(Context context) {
        return context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
                .getBoolean("pref_data_collection_enabled", false);
    }

    /**
     * Checks the same API level as isServiceSupported, but throws NullPointerException when
     * ClientProvider has no instance.
     */
    public static boolean isOreoOrLater() {
        ClientProvider provider = ClientProvider.getInstance();
        if (provider == null) {
            throw null;
        } else {
            boolean isOreo;
            if (Build.VERSION.SDK_INT >= 26) {
                isOreo = true;
            } else {
                isOreo = false;
            }
            return isOreo;
        }
    }

    /**
     * Matches only Android release exactly "7.1.1". For example, model "zte blade a330" matches
     * after uppercasing, and so does any model starting with "TECNO". A null model becomes "" and
     * matches neither.
     */
    public static boolean isKnownBadDevice() {
        String upp = Build.MODEL;
        if (upp != null) {
            upp = upp.toUpperCase();
        } else {
            upp = "";
        }

        return Build.VERSION.RELEASE.equals("7.1.1") && (knownDevices.contains(upp) || upp.startsWith("TECNO"));
    }

    /**
     * The ExoPlayer classes are instantiated to probe for them; a missing library shows up as
     * NoClassDefFoundError and gives false. The context is not used.
     */
    public static boolean isClassAvailable(Context context) {
        try {
            new DefaultBandwidthMeter();
            new AtomicReference<>(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT);
            return true;
        } catch (NoClassDefFoundError | Exception e) {
            return false;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // -1 means the package info could not be read.
            return -1;
        }
    }

    public static long getFirstInstallTime(Context context) {
        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // 0 means the package info could not be read.
            return 0L;
        }
    }

    /**
     * Finds the running-process entry whose pid equals this process's pid. The result is true only
     * when that entry's name contains "ndc_background". A missing ActivityManager, a null list or
     * no matching entry gives false.
     */
    public static boolean isNdcProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes;
        if (activityManager == null) {
            processes = new ArrayList<>();
        } else {
            processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                processes = new ArrayList<>();
            }
        }

        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        ActivityManager.RunningAppProcessInfo info;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            info = iterator.next();
        } while(info.pid != pid);
        String processName = info.processName;
        boolean isNdc;
        if (processName != null && processName.contains("ndc_background")) {
            isNdc = true;
        } else {
            isNdc = false;
        }

        return isNdc;
    }

    /**
     * Rolls a number from 1 to 100, and index i covers the range above the sum of earlier weights
     * up to the sum including i. For example, with weights {20,30,50}, rolls 1–20 give 0, 21–50
     * give 1 and 51–100 give 2. If the weights sum to less than 100, higher rolls return -1, and
     * an empty array also returns -1.
     */
    public static int pickWeighted(int[] weights) {
        if (weights.length == 0) {
            return -1;
        } else {
            int roll = (new Random()).nextInt(100) + 1;
            int lowerBound = 0;
            int picked = -1;

            for(int index = 0; index < weights.length; ++index) {
                int weight = weights[index];
                if (roll > lowerBound && roll <= weight + lowerBound) {
                    picked = index;
                    break;
                }

                lowerBound += weight;
            }

            return picked;
        }
    }

    /**
     * Creates an empty file only if none exists; creation errors are ignored.
     */
    public static void ensureFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }

        }
    }



    public static int getVersionCode(Context context) {
        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // -1 means the package info could not be read.
            return -1;
        }
    }
}
