/*
 * Turns a response body into a map from itag number to URL.
 */
package app.video.metrics.stream;

import java.util.HashMap;

public interface StreamMapParser {
    HashMap<Integer, String> parse(String body);
}
