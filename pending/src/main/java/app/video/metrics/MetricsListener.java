/*
 * Receives either a MetricsEvent result or an ErrorInfo error through two callbacks.
 */
package app.video.metrics;

public interface MetricsListener {
    void onResult(MetricsEvent event);

    void onError(ErrorInfo error);
}
