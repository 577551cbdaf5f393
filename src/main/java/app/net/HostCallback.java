/*
 * Receives the outcome of a host lookup: the resolved addresses, or a failure.
 */
package app.net;

public interface HostCallback {
    void onResolved(String ipAddress, String cName, String targetHost);
    void onFailure();
}
