package app.config2;

import android.content.Context;
import android.telephony.TelephonyManager;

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
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * Builds and sends the request for the background config.
 */
public class ConfigFetcher implements SdkModule {
    public final BaseConfig apiKey;
    public final OperatorCodes operatorCodes;
    public final Context context;
    public final DeviceInfo deviceInfo;

    public ConfigFetcher(Context context, BaseConfig apiKey, OperatorCodes operatorCodes,
                         DeviceInfo deviceInfo) {
        this.apiKey = apiKey;
        this.operatorCodes = operatorCodes;
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Adds network, device and version parameters under the config/back path of the given host.
     * Any NullPointerException while building makes this return null.
     */
    public HttpUrl.Builder buildUrl(String host) {
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(host).newBuilder();
            urlBuilder.addPathSegments("config/back");
            OperatorCodes info = operatorCodes;
            // Operator codes are looked up once and cached in the shared OperatorCodes. Without a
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
            urlBuilder.addQueryParameter("network_id", info.operator);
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
            urlBuilder.addQueryParameter("network_id_sim", info.simOperator);
            urlBuilder.addQueryParameter(DeviceInfoKey.SDK_GENERATION.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.SDK_GENERATION));
            urlBuilder.addQueryParameter(DeviceInfoKey.MODEL.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.MODEL));
            urlBuilder.addQueryParameter(DeviceInfoKey.PACKAGE_NAME.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.PACKAGE_NAME));
            urlBuilder.addQueryParameter(VersionKey.DC_VRS_CODE.getName().toLowerCase(),
                    String.valueOf(AppContext.getVersionFieldValue(VersionKey.DC_VRS_CODE)));
            urlBuilder.addQueryParameter(VersionKey.CLIENT_VRS_CODE.getName().toLowerCase(),
                    String.valueOf(AppContext.getVersionFieldValue(VersionKey.CLIENT_VRS_CODE)));
            urlBuilder.addQueryParameter(VersionKey.ANDROID_SDK.getName().toLowerCase(),
                    String.valueOf(AppContext.getVersionFieldValue(VersionKey.ANDROID_SDK)));
            urlBuilder.addQueryParameter(DeviceInfoKey.ANDROID_TARGET_SDK.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.ANDROID_TARGET_SDK));
            urlBuilder.addQueryParameter(VersionKey.CONFIG_HASH.getName().toLowerCase(),
                    String.valueOf(AppContext.getVersionFieldValue(VersionKey.CONFIG_HASH)));
            return urlBuilder;
        } catch (NullPointerException npe) {
        }
        return null;
    }

    public ResponseBodyReader fetch() throws java.io.IOException {
        HttpUrl url;
        int runSpeed = deviceInfo.getRunSpeed();
        //Build config with device ID
        if (runSpeed == 1 || runSpeed == 2 || runSpeed == 3 ||
                runSpeed == 4) {
            // The key must be an ApiConfig, otherwise the cast throws.
            HttpUrl.Builder urlBuilder = buildUrl(((app.apikey.AppConfig) apiKey).apiEndpoint);
            urlBuilder.addQueryParameter(DeviceInfoKey.DEVICE_ID_TIME.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.DEVICE_ID_TIME));
            urlBuilder.addQueryParameter(DeviceInfoKey.DEVICE_ID.getName().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfoKey.DEVICE_ID));
            AppSettings settings = AppConfig.getInstance().config;
            StatusSource locationProvider;
            // The fused provider is used only when enabled in the background config, and it
            // defaults to off.
            if (settings.backgroundConfig.getBooleanOr("fused_location_provider_enabled",
                    false)) {
                Context appContext = AppContext.appContext;
                IpPreferences preferences = IpPreferences.AppContextProvider.INSTANCE;
                PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.INSTANCE;
                FusedLocationProvider fusedProvider = FusedLocationProvider.Holder.INSTANCE;
                locationProvider = fusedProvider;
                // Set up the shared fused provider on first use
                if (fusedProvider.fusedLocationClient == null) {
                    fusedProvider.permissionChecker = permissionHelper;
                    fusedProvider.locationSettingsStates = new LocationSettings();
                    fusedProvider.fusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext);
                    fusedProvider.settingsClient = LocationServices.getSettingsClient(appContext);
                    fusedProvider.locationCache = preferences;
                    fusedProvider.appSettings = settings;
                    fusedProvider.lastLocation = preferences.loadLocation();
                    fusedProvider.locationCallback = new LocationUpdater(fusedProvider);
                    // The null check on locationClient makes this wiring run once. Every field is
                    // set before updates start.
                    fusedProvider.updateLastLocation2();
                }
            } else {
                locationProvider = NoopLocationProvider.NoopLocationProviderHolder.INSTANCE;
            }
            TimeFixedLocation lastLocation = locationProvider.getSnapshot();
            if (lastLocation != null) {
                // At most four decimals, with trailing zeros dropped: 51.507351 becomes 51.5074,
                // and 10.5 stays 10.5.
                DecimalFormat locationFormat = new DecimalFormat("#.####");
                urlBuilder.addQueryParameter("latitude", locationFormat.format(lastLocation.mLatitude));
                urlBuilder.addQueryParameter("longitude", locationFormat.format(lastLocation.mLongitude));
            }
            url = urlBuilder.build();
        }
        //Build config without device ID
        else {
            url = buildUrl(((app.apikey.AppConfig) apiKey).apiEndpoint).build();
        }
        // The client id and secret are sent as headers on every config request.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-CLIENT-ID", ((app.apikey.AppConfig) apiKey).clientId)
                .addHeader("X-CLIENT-SECRET", ((app.apikey.AppConfig) apiKey).clientSecret)
                .addHeader("Accept", "application/json; version=1.0")
                .method("GET", null)
                .build();

        CounterStore store = CounterStore.Holder.instance;
        Thread.currentThread();
        OkHttpClient baseClient = AppContext.getHttpClient();
        // Each of the three timeouts is set to 30000 ms, that is 30 seconds.
        OkHttpClient client = baseClient.newBuilder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .build();

        Call call = client.newCall(request);
        Response response;
        response = call.execute();
        store = CounterStore.Holder.instance;
        Thread.currentThread();
        return new ResponseBodyReader(response);
    }
}
