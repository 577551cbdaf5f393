/*
 * Builds an itag-to-URL map from a form-encoded body. Its adaptive_fmts and
 * url_encoded_fmt_stream_map parameters each hold comma-separated entries, and every entry is
 * itself a query string with itag and url.
 */
package app.video.metrics.stream;

import android.net.Uri;

import java.util.HashMap;

public class QueryStreamParser implements StreamMapParser {

    @Override
    public HashMap<Integer, String> parse(String body) {

        HashMap<Integer, String> map = new HashMap<>();

        // A null body becomes the text "?null", which has neither parameter, so the map comes back
        // empty.
        Uri url = Uri.parse("?" + body);
        String videoQuery = "adaptive_fmts";
        String audioMuxedQuery = "url_encoded_fmt_stream_map";

        addFormats(url, videoQuery, map);
        // Read second, so its URL replaces an adaptive_fmts URL that has the same itag.
        addFormats(url, audioMuxedQuery, map);

        return map;
    }

    public final boolean hasText(String value) {
        return value != null && !value.isEmpty();
    }

    public final void addFormats(Uri url, String videoQuery, HashMap<Integer, String> map) {
        String content = url.getQueryParameter(videoQuery);
        if (hasText(content)) {
            String[] formats = content.split(",");
            for (String format : formats) {
                if (hasText(format)) {
                    Uri next = Uri.parse("?" + format);
                    String rawItag = next.getQueryParameter("itag");
                    // -1 marks a missing or non-numeric itag; such entries are skipped, as are
                    // entries without a url. For itag=22&url=X, the map gets 22 mapped to X.
                    int itag = -1;
                    if (hasText(rawItag)) {
                        try {
                            itag = Integer.parseInt(rawItag);
                        } catch (NumberFormatException ignore) {
                        }
                    }
                    String rawUrl = next.getQueryParameter("url");
                    if (itag != -1 && hasText(rawUrl)) {
                        map.put(itag, rawUrl);
                    }
                }
            }
        }
    }
}
