// Stand-in for an outside library (com.raltatia.reflection), absent from this project; written from its callers only.
package com.raltatia.reflection;

import org.json.JSONObject;

/**
 * Receives the outcome of one ReflectorRunner run. Both callbacks do nothing unless overridden.
 */
public interface ReflectorListener {

    enum ReflectionStatus {
        COMPLETED,
        CONFIGURATION_NOT_PROVIDED
    }

    /** Called once with the values read, keyed by service name then method name. */
    default void onReflectionCompleted(JSONObject result) {
    }

    /** Called once instead of onReflectionCompleted when the run could not take place. */
    default void onReflectionError(ReflectionStatus status) {
    }
}
