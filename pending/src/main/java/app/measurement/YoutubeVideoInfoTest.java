package app.measurement;

import android.content.Context;
import android.net.ConnectivityManager;

import app.config.AppConfig;
import app.permission.PermissionHelper;
import app.video.metrics.HttpFetcher;
import app.video.metrics.youtube.ParserV1;
import app.video.metrics.youtube.ParserV2;
import app.video.metrics.youtube.YoutubeFetcher;

import core.util.AppContext;

import sdk.http.FetchConnection;
import sdk.network.NetworkMonitor;

import org.json.JSONObject;

/**
 * Class for running a video measurement.
 */
public class YoutubeVideoInfoTest extends MonitoredVideoTest {

    public YoutubeVideoInfoTest() {
        // The %s placeholder is filled with the video id.
        super("https://www.youtube.com/get_video_info?video_id=%s");
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public HttpFetcher createMonitor(String url) {
        JSONObject settings = AppConfig.getInstance().settings.config.json;
        // Defaults to 3, used when the key is missing; version 3 selects ParserV1 and any other
        // value ParserV2.
        int parserVersion = 3;
        try {
            parserVersion = settings.getInt("youtube_parser_version");
        } catch (Exception ignored) { /* Use default values. */ }
        return new YoutubeFetcher(
                new NetworkMonitor(PermissionHelper.Holder.instance, (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE)),
                new FetchConnection(), url,
                parserVersion == 3 ? new ParserV1() : new ParserV2());
    }

    @Override
    public String getPlayerType() {
        return "YOUTUBE";
    }
}
