/*
 * Lists the connection states: connected, disconnected or unknown.
 */
package app.config.model;

public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    UNKNOWN
}
