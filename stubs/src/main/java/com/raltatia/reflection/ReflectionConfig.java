// Stand-in for an outside library (com.raltatia.reflection), absent from this project; written from its callers only.
package com.raltatia.reflection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What to read: a JSON object mapping a system service name (as for Context.getSystemService,
 * e.g. "phone", "wifi", "connectivity") to an array of no-argument getter names to call on it.
 */
public class ReflectionConfig {

    public final Map<String, List<String>> methods = new LinkedHashMap<>();

    public ReflectionConfig(JSONObject json) {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String service = keys.next();
            JSONArray names = json.optJSONArray(service);
            if (names == null) {
                continue;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < names.length(); i++) {
                String name = names.optString(i, null);
                if (name != null && !name.isEmpty()) {
                    list.add(name);
                }
            }
            methods.put(service, list);
        }
    }

    public boolean isEmpty() {
        return methods.isEmpty();
    }
}
