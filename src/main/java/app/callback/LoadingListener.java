/*
 * Single-method callback taking one boolean flag, usable as a lambda.
 */
package app.callback;

public interface LoadingListener {
    void setLoading(boolean loading);
}
