/*
 * Downloads the remote default configuration at most once a day and stores it in the app files
 * directory. fetch builds a ConfigFetcher from the loaded AppConfig and hands it to fetchInternal.
 * fetchInternal checks the last download time, requests the file, writes it as
 * default_config.json, records the time and makes the config store reload. Results come back as a
 * DurationValidator holding a status code.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;

import app.apikey.AppConfig;
import d.c.a.n.device.DeviceInfo;
import app.telemetry.storage.DeviceState;
import app.telemetry.storage.IpPreferences;
import app.util2.AppContext;

import java.io.IOException;

/**
 * Single shared instance reached through Holder. The holder class creates it on first
 * access.
 */
public class ConfigDownloader {

    private ConfigDownloader() {}

    public static class Holder {
        public static final ConfigDownloader instance = new ConfigDownloader();
    }

    public DurationValidator fetch(Context context, app.config2.AppConfig configStore) {
        return fetchInternal(context.getApplicationContext(), new ConfigFetcher(context.getApplicationContext(), AppConfig.load(IpPreferences.AppContextProvider.INSTANCE), new OperatorCodes(), DeviceInfo.getInstance()), configStore, IpPreferences.AppContextProvider.INSTANCE);
    }

    /**
     * Codes: -3 null context, -2 downloaded less than a day ago, -1 HTTP error or caught
     * exception, -4 write failure, 2 unchanged (304), 1 new file stored. Synchronized, so only one
     * call runs at a time on the shared instance.
     */
    public synchronized DurationValidator fetchInternal(Context context, SdkModule sdkModule, app.config2.AppConfig configStore, IpPreferences collectionPreferences) {
        if (context == null) {
            return new DurationValidator(-3);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The config is downloaded again only once it is older than a day
        if (!(collectionPreferences.getDownloadTime() + 86400000L < currentTimeMillis)) {
            return new DurationValidator(-2);
        }
        DeviceState.ensureFile(context.getFilesDir().getAbsolutePath() + "/" + "default_config.json");
        // Any SdkModule other than a ConfigFetcher makes this cast throw ClassCastException, which
        // the catch below does not cover.
        ConfigFetcher configFetcher = (ConfigFetcher) sdkModule;
        try {
            ResponseBodyReader responseBodyReader = configFetcher.fetch();
            int code = responseBodyReader.response.code();
            if (!(code >= 200 && code < 300)) {
                // For 304 only the download time is refreshed and the stored file is kept.
                if (responseBodyReader.response.code() == 304) {
                    saveDownloadTime();
                    return new DurationValidator(2);
                }
                return new DurationValidator(-1);
            }
            if (!DeviceState.writeFile(context, "default_config.json", responseBodyReader.readBody())) {
                return new DurationValidator(-4);
            }
            // The time is saved only after a successful write, so a failed write is retried on the
            // next call.
            saveDownloadTime();
            configStore.loadDefaultConfig();
            return new DurationValidator(1);
        } catch (IOException | NullPointerException | IllegalStateException e) {
            return new DurationValidator(-1);
        }
    }

    public void saveDownloadTime() {
        long downloadTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences= AppContext.appContext.getSharedPreferences("oscontribution",Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("config_download_time", downloadTime).apply();
    }

}
