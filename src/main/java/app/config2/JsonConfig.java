package app.config2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfig {
    public JSONObject json;

    public JsonConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * Catches every exception, so a null json or a non-boolean value gives the default. The other
     * getters catch only JSONException.
     */
    public boolean getBooleanOr(String key, boolean d) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return d;
        }
    }

    /**
     * A missing key gives a fresh empty array that is not attached to json.
     */
    public JSONArray getJsonArray(String key) {
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public JSONObject getJsonObject(String key) {
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getStringOr(String key, String d) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return d;
        }
    }
}
