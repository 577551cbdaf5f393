/*
 * A MediaSource that cuts a stream URL out of raw page text by a quality marker and returns it
 * only if a HEAD request succeeds. The constructor chooses the SD or HD marker. parseStreams takes
 * the text after the first marker up to the next double quote, probes it with
 * NetUtils.getResponseCode, and sets it on a UrlResult only for a 2xx code (200 to 298). Any
 * missing piece leaves the UrlResult without a URL.
 */
package stream.quality;

import android.text.TextUtils;

import app.net.detect.NetworkStateProvider;
import app.video.player.MediaSource;
import app.video.player.StreamResult;
import app.video.player.UrlResult;
import net.calnovan.ConnectionState;
import net.calnovan.NetUtils;

/**
 *
 *  This class supports stream parsing by stream Quality
 * @see Quality
 */
 public class QualityStreamParser
        extends MediaSource {

    /**
     * Each constant carries the literal text that comes just before its stream URL in the page,
     * including the opening quote.
     */
    public static enum Quality {
        SD("sd_src:\""),
        HD("hd_src:\"");
        public String quality;

        Quality (String quality) {
            this.quality = quality;
        }

        public String getQuality() {
            return quality;
        }
    }

    public Quality quality;

    public QualityStreamParser(NetworkStateProvider networkStateProvider, ConnectionState networkConnectionState, String qualityName) {
        super(networkStateProvider, networkConnectionState);
        // A switch on a null string throws NullPointerException, so qualityName must not be null.
        // Any name other than "SD" selects HD.
        switch (qualityName) {
            case "SD":
                quality = Quality.SD;
                break;
            case "HD":
            default:
                quality = Quality.HD;
        }
    }

    @Override
    public StreamResult parseStreams(String url) {
        UrlResult urlResult = new UrlResult();

        if (TextUtils.isEmpty(url)) return urlResult;
        String q = quality.getQuality();
        if (url.contains(q)) {
            String[] split1 = url.split(q);
            // If the marker ends the text, split drops the trailing empty piece, and the length is
            // 1.
            if (split1.length > 1) {
                String url2 = split1[1];
                if (url2 != null) {
                    String[] split2 = url2.split("\"");
                    if (split2.length > 0) {
                        String resultStreamUrl = split2[0];
                        if (resultStreamUrl != null) {
                            int responseCode = NetUtils.getResponseCode(resultStreamUrl);
                            boolean responseValid = responseCode >= 200 && responseCode < 299;
                            if (responseValid) {
                                String qualityName = quality.name();
                                urlResult.url = resultStreamUrl;
                            }
                        }
                    }
                }
            }
        }
        return urlResult;
    }
}
