package app.config2;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.sdk.core.apikey.ApiConfig;
import app.apikey.BaseConfig;
import d.c.a.n.device.DeviceInfo;
import d.c.a.n.device.DeviceInfo.DeviceInfoKey;
import d.c.a.n.device.VersionKey;
import app.cell.scan.FusedLocationProvider;
import app.cell.scan.LocationSettings;
import app.cell.scan.LocationUpdater;
import app.cell.scan.NoopLocationProvider;
import app.cell.scan.StatusSource;
import app.cell.scan.TimeFixedLocation;
import app.permission.PermissionHelper;
import app.telemetry.storage.IpPreferences;
import app.cache.store.CounterStore;

import app.util2.AppContext;
import i.d0;
import i.s;
import i.w;
import i.y;
import i.z;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * Builds and sends the request for the background config.
 */
public class ConfigFetcher implements SdkModule {
    public final BaseConfig apiKey;
    public final NetworkInfo2 networkInfo2;
    public final Context context;
    public final DeviceInfo deviceInfo;

    public ConfigFetcher(Context context, BaseConfig apiKey, NetworkInfo2 networkInfo2,
                         DeviceInfo deviceInfo) {
        this.apiKey = apiKey;
        this.networkInfo2 = networkInfo2;
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Adds network, device and version parameters under the config/back path of the given host.
     * Any NullPointerException while building makes this return null.
     */
    public s.a buildUrl(String host) {
        try {
            s.a urlBuilder = s.k(host).j();
            urlBuilder.a("config/back");
            NetworkInfo2 info = networkInfo2;
            // Operator codes are looked up once and cached in the shared NetworkInfo2. Without a
            // context or TelephonyManager they are cached as empty strings and never looked up
            // again.
            if (info.operator == null) {
                String networkOperator = "";
                if (context != null) {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(
                            Context.TELEPHONY_SERVICE);
                    if (manager != null) {
                        networkOperator = manager.getNetworkOperator();
                    }
                }
                info.operator = networkOperator;
            }
            urlBuilder.b("network_id", info.operator);
            if (info.simOperator == null) {
                String simNetworkOperator = "";
                if (context != null) {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(
                            Context.TELEPHONY_SERVICE);
                    if (manager != null) {
                        simNetworkOperator = manager.getSimOperator();
                    }
                }
                info.simOperator = simNetworkOperator;
            }
            urlBuilder.b("network_id_sim", info.simOperator);
            urlBuilder.b(DeviceInfoKey.SDK_GENERATION.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.SDK_GENERATION));
            urlBuilder.b(DeviceInfoKey.MODEL.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.MODEL));
            urlBuilder.b(DeviceInfoKey.PACKAGE_NAME.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.PACKAGE_NAME));
            urlBuilder.b(VersionKey.DC_VRS_CODE.getName().toLowerCase(),
                    String.valueOf(AppContext.getVersionFieldValue(VersionKey.DC_VRS_CODE)));
            urlBuilder.b(VersionKey.CLIENT_VRS_CODE.getName().toLowerCase(),
                    String.valueOf(AppContext.getVersionFieldValue(VersionKey.CLIENT_VRS_CODE)));
            urlBuilder.b(VersionKey.ANDROID_SDK.getName().toLowerCase(),
                    String.valueOf(AppContext.getVersionFieldValue(VersionKey.ANDROID_SDK)));
            urlBuilder.b(DeviceInfoKey.ANDROID_TARGET_SDK.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.ANDROID_TARGET_SDK));
            urlBuilder.b(VersionKey.CONFIG_HASH.getName().toLowerCase(),
                    String.valueOf(AppContext.getVersionFieldValue(VersionKey.CONFIG_HASH)));
            return urlBuilder;
        } catch (NullPointerException npe) {
        }
        return null;
    }

    public ResponseBodyReader fetch() {
        s url;
        int runSpeed = deviceInfo.getRunSpeed();
        //Build config with device ID
        if (runSpeed == 1 || runSpeed == 2 || runSpeed == 3 ||
                runSpeed == 4) {
            // The key must be an ApiConfig, otherwise the cast throws.
            s.a urlBuilder = buildUrl(((ApiConfig) apiKey).configUrl);
            urlBuilder.b(DeviceInfoKey.DEVICE_ID_TIME.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.DEVICE_ID_TIME));
            urlBuilder.b(DeviceInfoKey.DEVICE_ID.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.DEVICE_ID));
            AppSettings settings = AppConfig.getInstance().config;
            StatusSource locationProvider;
            // The fused provider is used only when enabled in the background config, and it
            // defaults to off.
            if (settings.backgroundConfig.getBooleanOr("fused_location_provider_enabled",
                    false)) {
                Context appContext = AppContext.appContext;
                IpPreferences preferences = IpPreferences.Holder.INSTANCE;
                PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.INSTANCE;
                FusedLocationProvider fusedProvider = FusedLocationProvider.Holder.INSTANCE;
                locationProvider = fusedProvider;
                // Set up the shared fused provider on first use
                if (fusedProvider.locationClient == null) {
                    fusedProvider.permissionHelper = permissionHelper;
                    fusedProvider.locationSettings = new LocationSettings();
                    fusedProvider.locationClient = d.b.a.c.h.d_2.a(appContext);
                    fusedProvider.settingsClient = new d.b.a.c.h.i_2(appContext);
                    fusedProvider.preferences = preferences;
                    fusedProvider.appSettings = settings;
                    fusedProvider.lastLocation = preferences.getLastLocation();
                    fusedProvider.locationUpdater = new LocationUpdater(fusedProvider);
                    // The null check on locationClient makes this wiring run once. Every field is
                    // set before updates start.
                    fusedProvider.startUpdates();
                }
            } else {
                locationProvider = NoopLocationProvider.Holder.INSTANCE;
            }
            TimeFixedLocation lastLocation = locationProvider.getSnapshot();
            if (lastLocation != null) {
                // At most four decimals, with trailing zeros dropped: 51.507351 becomes 51.5074,
                // and 10.5 stays 10.5.
                DecimalFormat locationFormat = new DecimalFormat("#.####");
                urlBuilder.b("latitude", locationFormat.format(lastLocation.latitude));
                urlBuilder.b("longitude", locationFormat.format(lastLocation.longitude));
            }
            url = urlBuilder.c();
        }
        //Build config without device ID
        else {
            url = buildUrl(((ApiConfig) apiKey).configUrl).c();
        }
        // The client id and secret are sent as headers on every config request.
        z request = new z.a()
                .f(url)
                .a("X-CLIENT-ID", ((ApiConfig) apiKey).clientId)
                .a("X-CLIENT-SECRET", ((ApiConfig) apiKey).clientSecret)
                .a("Accept", "application/json; version=1.0")
                .d("GET", null)
                .b();

        CounterStore store = CounterStore.Holder.INSTANCE;
        Thread.currentThread();
        w baseClient = AppContext.getHttpClient();
        w.b_2 clientBuilder = new w.b_2(baseClient);
        // Each of the three timeouts is set to 30000 ms, that is 30 seconds.
        clientBuilder.z = i.h0.c_2.d("timeout", 30000L, TimeUnit.MILLISECONDS);
        clientBuilder.A = i.h0.c_2.d("timeout", 30000L, TimeUnit.MILLISECONDS);
        clientBuilder.y = i.h0.c_2.d("timeout", 30000L, TimeUnit.MILLISECONDS);
        w client = new w(clientBuilder);

        y call = (y) client.a(request);
        d0 response;
        response = call.a();
        store = CounterStore.Holder.INSTANCE;
        Thread.currentThread();
        return new ResponseBodyReader(response);
    }
}
