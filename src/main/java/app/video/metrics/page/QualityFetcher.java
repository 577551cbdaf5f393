/*
 * Extracts a video URL from a page body. It finds the marker text for the chosen quality and takes
 * everything from there up to the next double quote. The URL is kept only if a HEAD probe answers
 * with a 2xx status; otherwise the empty result is returned.
 */
package app.video.metrics.page;

import android.text.TextUtils;

import app.net.detect.NetworkStateProvider;
import app.video.metrics.EmptySource;
import app.video.metrics.FetchResult;
import app.video.metrics.HttpFetcher;
import app.net.FetchConnection;
import app.net.NetworkUtil;

public class QualityFetcher extends HttpFetcher {

    public enum Quality {
        SD("sd_src:\""),
        HD("hd_src:\"");

        public String quality;

        Quality(String quality) {
            this.quality = quality;
        }

        public String getQuality() {
            return quality;
        }
    }

    public Quality selected;

    /**
     * "SD" selects SD and any other value selects HD; a null string throws NullPointerException in
     * the switch.
     */
    public QualityFetcher(NetworkStateProvider networkMonitor, FetchConnection fetchConnection, String targetQuality) {
        super(networkMonitor,fetchConnection);
        switch (targetQuality) {
            case "SD":
                selected = Quality.SD;
                break;
            case "HD":
            default:
                selected = Quality.HD;
        }
    }

    @Override
    public FetchResult parseResponse(String body) {

        FetchResult source = new EmptySource();

        if (TextUtils.isEmpty(body)) {
            return source;
        }

        String targetQuality = selected.getQuality();
        if (body.contains(targetQuality)) {
            // For the body a hd_src:"X" b, split yields "a " and X" b, and splitting the second
            // piece on quotes gives X. Only the first marker is used, and a marker at the very end
            // leaves a single piece because trailing empty strings are dropped.
            String[] candidate = body.split(targetQuality);
            if (candidate.length > 1) {
                if (candidate[1] != null) {
                    String[] url = candidate[1].split("\"");
                    if (url.length > 0) {
                        if (url[0] != null) {
                            String dirtyUrl = url[0];
                            // Blocking network call; an empty or malformed URL gives -1, so no
                            // result is set.
                            int dirtyUrlStatus = NetworkUtil.getStatusCode(dirtyUrl);
                            if (dirtyUrlStatus >= 200 && dirtyUrlStatus < 299) {
                                selected.name();
                                source.body = dirtyUrl;
                            }
                        }
                    }
                }
            }
        }

        return source;
    }
}
