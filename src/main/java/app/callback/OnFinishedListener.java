/*
 * No-argument callback with one method, so a lambda can implement it.
 */
package app.callback;

public interface OnFinishedListener {
    void onFinished();
}
