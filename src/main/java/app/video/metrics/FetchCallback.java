/*
 * Declares no methods; HttpFetcher casts it to MonitoredVideoTest.PlaybackCallback before calling
 * it.
 */
package app.video.metrics;

public interface FetchCallback {
}
