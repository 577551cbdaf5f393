// Stand-in for an outside library (com.raltatia.reflection), absent from this project; written from its callers only.
package com.raltatia.reflection;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Calls the configured getters on the system services by reflection and reports the values read
 * to the listener. The run takes place on the calling thread.
 */
public class ReflectorRunner {

    private final Context context;
    private final SystemServiceProvider services;
    private final ReflectorListener listener;

    public ReflectorRunner(Context context, SystemServiceProvider services, ReflectorListener listener) {
        this.context = context;
        this.services = services;
        this.listener = listener;
    }

    public void start(ReflectionConfig config) {
        if (config == null || config.isEmpty()) {
            listener.onReflectionError(ReflectorListener.ReflectionStatus.CONFIGURATION_NOT_PROVIDED);
            return;
        }
        JSONObject result = new JSONObject();
        try {
            for (Map.Entry<String, List<String>> entry : config.methods.entrySet()) {
                JSONObject values = new JSONObject();
                Object service = services.getService(entry.getKey());
                for (String name : entry.getValue()) {
                    values.put(name, read(service, name));
                }
                result.put(entry.getKey(), values);
            }
        } catch (JSONException e) {
            // keys are non-null strings, so put does not fail here
        }
        listener.onReflectionCompleted(result);
    }

    /** The getter's value as text, or an "error: ..." text saying why it could not be read. */
    private static Object read(Object service, String name) {
        if (service == null) {
            return "error: service unavailable";
        }
        try {
            Method method = service.getClass().getMethod(name);
            Object value = method.invoke(service);
            return value == null ? JSONObject.NULL : String.valueOf(value);
        } catch (NoSuchMethodException e) {
            return "error: no such method";
        } catch (Exception | LinkageError e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            return "error: " + cause.getClass().getSimpleName();
        }
    }
}
