/*
 * Callback for a resolved address, domain and URL, or for a failure.
 */
package net.calnovan;

public interface LookupListener {

    void onResolved(String address, String domain, String hostUrl);

    void onFailure();
}
