/*
 * Configures a monitored video test for YouTube: the URL template comes from the video config key
 * youtube_url_template, with a built-in default. createMonitor builds an ItagFetcher for each URL,
 * with a parser chosen by configuration.
 */
package app.measurement;

import android.content.Context;
import android.net.ConnectivityManager;

import app.config2.AppConfig;
import app.permission.PermissionHelper;
import app.video.metrics.HttpFetcher;
import app.video.metrics.stream.JsonStreamParser;
import app.video.metrics.stream.QueryStreamParser;
import app.video.metrics.stream.ItagFetcher;

import app.util2.AppContext;

import app.net.FetchConnection;
import app.net.detect.NetworkStateProvider;

import org.json.JSONObject;

/**
 * Class for running a video measurement.
 */
public class YoutubeVideoInfoTest extends MonitoredVideoTest {

    public YoutubeVideoInfoTest() {
        super(AppConfig.getInstance().config.videoConfig.getStringOr("youtube_url_template", "https://www.youtube.com/get_video_info?video_id=%s"));
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public HttpFetcher createMonitor(String url) {
        JSONObject settings = AppConfig.getInstance().config.videoConfig.json;
        // 3 is the default and is kept when the key is missing or not an int; 3 selects
        // JsonStreamParser, and any other value, such as 2, selects QueryStreamParser.
        int parserVersion = 3;
        try {
            parserVersion = settings.getInt("youtube_parser_version");
        } catch (Exception ignored) { /* Use default values. */ }
        // A fresh network state provider and connection are created on every call.
        return new ItagFetcher(
                new NetworkStateProvider(PermissionHelper.PermissionRegistry.INSTANCE, (ConnectivityManager) AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)),
                new FetchConnection(), url,
                parserVersion == 3 ? new JsonStreamParser() : new QueryStreamParser());
    }

    @Override
    public String getPlayerType() {
        return "YOUTUBE";
    }
}
