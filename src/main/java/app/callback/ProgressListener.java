/*
 * Callback with one method taking an int; no range is enforced here.
 */
package app.callback;

public interface ProgressListener {
    void onProgress(int progress);
}
