/*
 * Fetches the video source through an HttpFetcher before playback. startTest() creates a fresh
 * fetcher on each call, and its callback starts the base test on success or retries on failure,
 * both gated on the shared running flag.
 */
package app.measurement;

import app.video.metrics.EmptySource;
import app.video.metrics.FetchCallback;
import app.video.metrics.FetchResult;
import app.video.metrics.HttpFetcher;

public abstract class MonitoredVideoTest extends BaseVideoTest {

    public int retryCount;// number of fetch retries; past 20 the test starts with an empty source
    public transient HttpFetcher monitor;
    public final String key;

    public MonitoredVideoTest(String key) {
        super();
        this.key = key;
    }

    public abstract HttpFetcher createMonitor(String label);

    /** Outcome of a page fetch. */
    public interface PlaybackCallback extends FetchCallback {
        void onSuccess(FetchResult result);

        void onFailure();
    }

    @Override
    public void startTest(final FetchResult fetchResult, final String label) {
        monitor = createMonitor(label);
        FetchCallback callback = new PlaybackCallback() {
            @Override
            public void onSuccess(FetchResult result) {
                if (running.get()) {
                    MonitoredVideoTest.super.startTest(result, label);
                }
            }

            @Override
            public void onFailure() {
                if (running.get()) {
                    // Retries reuse this callback and the current monitor. Counting from zero,
                    // failures 1 to 21 refetch; failure 22 sees retryCount 21 > 20, starts the
                    // test with an EmptySource and resets the count.
                    if (retryCount > 20) {
                        MonitoredVideoTest.super.startTest(new EmptySource(), label);
                        retryCount = 0;
                    } else {
                        retryCount++;
                        monitor.fetch(fetchResult.body, key, this);
                    }
                }
            }
        };
        monitor.fetch(fetchResult.body, key, callback);
    }

}
