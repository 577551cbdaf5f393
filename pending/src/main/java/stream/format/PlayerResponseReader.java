package stream.format;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class makes a stream url map from player response
 * which is a json object
 */
public class PlayerResponseReader {

    /**
     * Maps itag to url, with a later item overwriting an earlier one for the same itag. An item
     * without itag or url is skipped; the items after it are still read.
     */
    public final void putInMap(JSONArray itemsArray, HashMap<Integer, String> destination){
        for (int item_index = 0; item_index < itemsArray.length(); item_index++) {
            try {

                JSONObject item = itemsArray.getJSONObject(item_index);
                int itag = item.getInt("itag");
                String itemUrl = item.getString("url");
                destination.put(itag, itemUrl);
            }
            catch (JSONException e) {
            }
        }
    }

    /**
     * Returns an empty map, never null, for empty text, a missing player_response or bad JSON.
     */
    public HashMap<Integer, String> extractUrls(String playerResponse) {

        HashMap<Integer, String> result = new HashMap<Integer, String>();

        if (TextUtils.isEmpty(playerResponse)) return result;

        final String httpParameterDelimiter = "?";
        // The "?" prefix makes Uri read the whole text as a query string and decode the parameter.
        Uri uri = Uri.parse(httpParameterDelimiter + playerResponse);
        String playerResponseJson = uri.getQueryParameter("player_response");

        if (playerResponseJson == null) return result;

        JSONObject playerResponse_root = new JSONObject();
        try {
            playerResponse_root = new JSONObject(playerResponseJson);
        } catch (JSONException e) {
        }

        JSONObject streamingData = new JSONObject();
        try {
            streamingData = playerResponse_root.getJSONObject("streamingData");
        } catch (JSONException e) {
        }

        // A missing array stays empty, so putInMap adds nothing.
        JSONArray formats = new JSONArray();
        try {
            formats = streamingData.getJSONArray("formats");
        } catch (JSONException e) {
        }
        putInMap(formats, result);
        JSONArray adaptiveFormats = new JSONArray();
        try {
            adaptiveFormats = streamingData.getJSONArray("adaptiveFormats");
        } catch (JSONException e) {
        }
        // adaptiveFormats go in second, so their urls win over formats for the same itag.
        putInMap(adaptiveFormats, result);
        return result;
    }
}
