/*
 * Declares access to a key and token, long writes, and clearing.
 */
package app.storage;

public interface PreferenceStore {
    String getKey();

    String getToken();

    void putLong(String key, long timestamp);

    void clear();
}
