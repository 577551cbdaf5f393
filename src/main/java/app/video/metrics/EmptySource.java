package app.video.metrics;

/**
 * Fetch result without a body: nothing usable was found.
 */
public class EmptySource extends FetchResult {
    public EmptySource() {
        super(null);
    }
}
