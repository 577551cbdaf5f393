/*
 * Functional interface: one method, no arguments, nothing returned.
 */
package app.callback;

public interface RetryListener {
    void onRetry();
}
