package app.speed.sdk.engine.core.config;

import java.util.Locale;

/**
 * Server selection method of the config key "server_selection_method".
 */
public enum ConnectionType {
    MAX_LATENCY_THRESHOLD, UNKNOWN;

    public static ConnectionType fromConfig(String value) {
        try {
            return valueOf(value.toUpperCase(Locale.US));
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
