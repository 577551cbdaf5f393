/*
 * Builds an itag-to-URL map from a form-encoded body whose player_response parameter holds JSON.
 * Entries come from the streamingData formats array, then from its adaptiveFormats array. A
 * missing or malformed piece at any level falls back to an empty object or array, so the result is
 * partial or empty rather than an exception.
 */
package app.video.metrics.stream;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonStreamParser implements StreamMapParser {

    @Override
    public HashMap<Integer, String> parse(String body) {

        HashMap<Integer, String> map = new HashMap<>();

        if (TextUtils.isEmpty(body)) {
            return map;
        }

        // Prefixing a question mark lets Uri parse the whole body as a query string and decode the
        // parameter.
        Uri url = Uri.parse("?" + body);
        String value = url.getQueryParameter("player_response");
        if (value == null) {
            return map;
        }

        JSONObject streamingData = new JSONObject();
        try {
            JSONObject json = new JSONObject(value);
            streamingData = json.getJSONObject("streamingData");
        } catch (JSONException e) {
        }

        JSONArray formats = new JSONArray();
        try {
            formats = streamingData.getJSONArray("formats");
        } catch (JSONException e) {
        }

        putFormats(formats, map);

        JSONArray adaptiveFormats = new JSONArray();
        try {
            adaptiveFormats = streamingData.getJSONArray("adaptiveFormats");
        } catch (JSONException e) {
        }
        // Read second, so an itag found in both arrays keeps its adaptiveFormats URL.
        putFormats(adaptiveFormats, map);

        return map;
    }

    public final void putFormats(JSONArray json, HashMap<Integer, String> map) {
        // An entry without "itag" or "url" is skipped, and the entries after it are still read.
        for (int i = 0; i < json.length(); i ++) {
            try {
                JSONObject next = json.getJSONObject(i);
                int itag = next.getInt("itag");
                String url = next.getString("url");
                map.put(itag, url);
            } catch (JSONException e) {
            }
        }
    }
}
