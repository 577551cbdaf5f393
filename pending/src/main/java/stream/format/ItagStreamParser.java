/*
 * A MediaSource that chooses a stream by itag and checks that it is reachable before returning it.
 * The constructor maps a quality name either to a single combined audio-video format, or to a
 * video-only format plus an AUDIO_MP4 track. parseStreams gets an itag-to-URL map from
 * PlayerResponseReader, looks up the chosen itags and sends a HEAD request to each. Depending on
 * what passes, it returns a StreamResult for one URL, a DualStreamResult for separate video and
 * audio, or an empty UrlResult.
 */
package stream.format;

import android.text.TextUtils;

import app.net.detect.NetworkStateProvider;
import app.video.player.DualStreamResult;
import app.video.player.MediaSource;
import app.video.player.StreamResult;
import app.video.player.UrlResult;
import net.calnovan.ConnectionState;
import net.calnovan.NetUtils;

import java.util.HashMap;

/**  This class supports stream parsing by stream itag number
 * @see Format
 * @see PlayerResponseReader
 */
public class ItagStreamParser
        extends MediaSource {

    public final PlayerResponseReader urlCollector;

    public Format format;

    public Format audioFormat;

    public ItagStreamParser(NetworkStateProvider networkStateProvider, ConnectionState networkConnectionState, String qualityName, PlayerResponseReader urlCollector) {
        super(networkStateProvider, networkConnectionState);
        this.urlCollector = urlCollector;
        // Null and empty names both take this branch, so the switches below never see null. The
        // result is a combined 720p stream with no separate audio.
        if (TextUtils.isEmpty(qualityName)) {
            format = Format.HD720_AUDIOVIDEO_MP4;
            return;
        }
        switch (qualityName) {
            case "SD":
                format = Format.SD360_AUDIOVIDEO_MP4;
                break;
            case "HD":
            default:
                format = Format.HD720_AUDIOVIDEO_MP4;
        }

        // Only the plain "SD" and "HD" names keep the combined format and leave audioFormat null.
        // Every other name, including unknown ones, ends up with a video-only format and a
        // separate audio track. For example, "HD_1080" gives HD1080_VIDEO_MP4 plus AUDIO_MP4, and
        // "foo" gives HD720_VIDEO_MP4 plus AUDIO_MP4.
        if (qualityName.equals("SD") || qualityName.equals("HD")) {
            // skip
        } else {
            // want a more specific quality range
            // we need to get a different stream with a different itag number
            // some streams will have the audio and the video track in a single stream
            // others will have them separately
            switch (qualityName) {
                case "HD_2160":
                    format = Format.HD4K_VIDEO_WEBM;
                    break;
                case "HD_1440":
                    format = Format.HD1440_VIDEO_MP4;
                    break;
                case "HD_1080":
                    format = Format.HD1080_VIDEO_MP4;
                    break;
                case "HD_4320":
                    format = Format.HD8K_VIDEO_WEBM;
                    break;
                case "HD_720":
                    format = Format.HD720_VIDEO_MP4;
                    break;
                case "SD_480":
                    format = Format.SD480_VIDEO_MP4;
                    break;
                case "SD_360":
                    format = Format.SD360_VIDEO_MP4;
                    break;
                case "SD_240":
                    format = Format.SD240_VIDEO_MP4;
                    break;
                case "SD_144":
                    format = Format.SD144_VIDEO_MP4;
                    break;
                default:
                    format = Format.HD720_VIDEO_MP4;
                    break;
            }
            audioFormat = Format.AUDIO_MP4;
        }
    }

    @Override
    public StreamResult parseStreams(String pageUrl) {
        StreamResult result = new UrlResult();

        if (TextUtils.isEmpty(pageUrl)) return result;

        HashMap<Integer, String> urlMap = urlCollector.extractUrls(pageUrl);

        // If the itag has no entry, the URL is null and getResponseCode returns -1, so the empty
        // result is returned.
        String videoStreamUrl = urlMap.get(format.getItag());
        int videoResponseCode = NetUtils.getResponseCode(videoStreamUrl);
        // Counts a code from 200 up to, but not including, 299 as reachable.
        boolean videoResponseValid = videoResponseCode >= 200 && videoResponseCode < 299;
        if (!videoResponseValid) return result;
        boolean hasAudio = audioFormat != null;
        if (!hasAudio) {
            result = new StreamResult(videoStreamUrl);
        } else {
            // The audio URL is only probed after the video passes. If the audio check fails, the
            // empty UrlResult is returned even though the video was reachable.
            String audioStreamUrl = urlMap.get(audioFormat.getItag());
            int audioResponseCode = NetUtils.getResponseCode(audioStreamUrl);
            boolean audioResponseValid = audioResponseCode >= 200 && audioResponseCode < 299;
            if (audioResponseValid) {
                result = new DualStreamResult(videoStreamUrl, audioStreamUrl);
            }
        }
        return result;
    }
}
