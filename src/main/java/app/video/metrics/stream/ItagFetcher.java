/*
 * Picks stream formats from a quality name. Given a response body, it uses a StreamMapParser to
 * map itags to URLs and then probes the chosen URLs. Muxed choices need one reachable URL.
 * Video-only choices also need a reachable audio URL and return both as a paired result. Any
 * failed step leaves the empty result.
 */
package app.video.metrics.stream;

import android.text.TextUtils;

import app.net.detect.NetworkStateProvider;
import app.video.metrics.FetchResult;
import app.video.metrics.HttpFetcher;
import app.video.metrics.EmptySource;
import app.video.metrics.PairedFetchResult;
import app.net.FetchConnection;
import app.net.NetworkUtil;

import java.util.HashMap;

public class ItagFetcher extends HttpFetcher {

    public StreamFormat primary;
    public StreamFormat audio;
    /**
     * Supplies the itag-to-URL map; which body format it accepts depends on the implementation
     * passed in.
     */
    public StreamMapParser parser;

    public ItagFetcher(NetworkStateProvider networkMonitor,
                       FetchConnection fetchConnection,
                       String targetQuality,
                       StreamMapParser parser) {
        super(networkMonitor,fetchConnection);
        this.parser = parser;
        // Null or empty selects the muxed 720p format and returns early, so audio stays null.
        if (TextUtils.isEmpty(targetQuality)) {
            primary = StreamFormat.HD720_AUDIOVIDEO_MP4;
            return;
        }
        boolean buildInMode = false;
        switch (targetQuality) {
            case "SD":
                primary = StreamFormat.SD360_AUDIOVIDEO_MP4;
                // Only "SD" and "HD" pick muxed formats that carry their own audio; the other
                // names pick video-only formats, and unknown names fall back to 720p video-only.
                buildInMode = true;
                break;
            case "HD":
                primary = StreamFormat.HD720_AUDIOVIDEO_MP4;
                buildInMode = true;
                break;
            case "HD_1080":
                primary = StreamFormat.HD1080_VIDEO_MP4;
                break;
            case "HD_720":
                primary = StreamFormat.HD720_VIDEO_MP4;
                break;
            case "HD_1440":
                primary = StreamFormat.HD1440_VIDEO_MP4;
                break;
            case "HD_2160":
                primary = StreamFormat.HD4K_VIDEO_WEBM;
                break;
            case "HD_4320":
                primary = StreamFormat.HD8K_VIDEO_WEBM;
                break;
            case "SD_144":
                primary = StreamFormat.SD144_VIDEO_MP4;
                break;
            case "SD_240":
                primary = StreamFormat.SD240_VIDEO_MP4;
                break;
            case "SD_360":
                primary = StreamFormat.SD360_VIDEO_MP4;
                break;
            case "SD_480":
                primary = StreamFormat.SD480_VIDEO_MP4;
                break;
            default:
                primary = StreamFormat.HD720_VIDEO_MP4;
        }

        // Audio data not included in a mux stream
        if (!buildInMode) {
            audio = StreamFormat.AUDIO_MP4;
        }
    }

    @Override
    public FetchResult parseResponse(String body) {

        FetchResult source = new EmptySource();

        if (TextUtils.isEmpty(body)) {
            return source;
        }

        HashMap<Integer, String> map = parser.parse(body);

        // A missing itag yields null, which the status probe rejects as an invalid URL, giving -1.
        String primaryDirtyUrl = map.get(primary.getItag());
        int dirtyUrlStatus = NetworkUtil.getStatusCode(primaryDirtyUrl);
        if (dirtyUrlStatus >= 200 && dirtyUrlStatus < 299) {
            // Audio not included in a mux stream
            if (audio != null) {
                // For a video-only choice, a reachable video with an unreachable or missing audio
                // URL still returns the empty result.
                String audioDirtyUrl = map.get(audio.getItag());
                int audioDirtyUrlStatus = NetworkUtil.getStatusCode(audioDirtyUrl);
                if (audioDirtyUrlStatus >= 200 && audioDirtyUrlStatus < 299) {
                    source = new PairedFetchResult(primaryDirtyUrl, audioDirtyUrl);
                }
            } else {
                source = new FetchResult(primaryDirtyUrl);
            }
        }

        return source;
    }
}
