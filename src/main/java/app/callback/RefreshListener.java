/*
 * One no-argument method, making this a functional interface for lambdas.
 */
package app.callback;

public interface RefreshListener {
    void onRefresh();
}
