/*
 * Application subclass that stores itself in a static field during onCreate and offers lazily
 * built, process-wide helpers through synchronized static getters. Every getter reads fields of
 * that stored instance, so none may run before onCreate sets it. onCreate initializes preferences,
 * registers the upgrade receiver, builds the SdkSwitcher and lets it switch SDK, and starts
 * analytics only when the app is in the foreground.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.ActivityManager;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import app.control.MainSdkController;
import app.control.NdcSdkController;
import app.preferences.AppPreferences;
import app.sampling.SamplingGate;
import app.sdk.SdkSwitcher;
import app.speedtest.core.result.PerformanceConfigLoader;
import app.speedtest.stats.ActiveTaskChecker;
import app.util3.Analytics;
import app.util3.DisplayUtils;

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver;

public class Application extends MultiDexApplication {

    /**
     * Null until onCreate runs. Any static getter used before then throws NullPointerException.
     */
    public static Application instance;
    public PerformanceConfigLoader connectivityTracker;
    public ActivityManager activityManager;
    public SdkSwitcher services;
    public SamplingGate configStore;
    public ActiveTaskChecker settings;

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static synchronized PerformanceConfigLoader getConnectivityTracker() {
        if(instance.connectivityTracker == null) {
            instance.connectivityTracker = new PerformanceConfigLoader(instance);
        }
        return instance.connectivityTracker;
    }

    /**
     * Builds the switcher once, from shared preferences, the activity manager, two SDK controllers
     * and its own SamplingGate. That gate is a separate object from the one getConfigStore caches.
     */
    public static synchronized SdkSwitcher getServices() {
        if (instance.services == null) {
            final AppPreferences preferences = AppPreferences.getInstance();
            instance.services = new SdkSwitcher(
                    instance,
                    getActivityManager(instance),
                    preferences,
                    new NdcSdkController(instance, preferences),
                    new MainSdkController(instance),
                    new SamplingGate(preferences)
            );
        }
        return instance.services;
    }

    /**
     * Not synchronized itself, but it is reached only through getServices, which holds the class
     * lock.
     */
    private static ActivityManager getActivityManager(final Application application) {
        if(application.activityManager == null) {
            application.activityManager = (ActivityManager) application.getSystemService(ACTIVITY_SERVICE);
        }
        return application.activityManager;
    }

    public static synchronized SamplingGate getConfigStore() {
        if (instance.configStore == null) {
            instance.configStore = new SamplingGate(AppPreferences.getInstance());
        }
        return instance.configStore;
    }

    public static synchronized ActiveTaskChecker getSettings() {
        if(instance.settings == null) {
            instance.settings = new ActiveTaskChecker();
        }
        return instance.settings;
    }

    /**
     * The user turned data collection on in the settings screen: the agreement is stored and the
     * active SDK starts collecting.
     */
    public void enableDataCollection() {
        getServices().onUserAgreedToCollectData();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before getServices on the line below, which dereferences instance.
        // AppPreferences.init likewise precedes the AppPreferences.getInstance call made there.
        instance = this;
        AppPreferences.init(this);

        AppUpgradedReceiver.register(this);

        getServices().switchSdkIfNeeded();

        if (DisplayUtils.isAppInForeground(this)) {
            Analytics.INSTANCE.init(this);
        }
    }
}
