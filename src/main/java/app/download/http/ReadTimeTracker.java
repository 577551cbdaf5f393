/*
 * Supplies timestamps for the ServiceStateDetector observer in milliseconds since
 * DownloadStep.start set startTime, so its reports share the trace events' clock.
 */
package app.download.http;

import app.speed.sdk.engine.core.measure.events.ResponseHolder;
import app.net.detect.ServiceStateReporter;

/** Provides elapsed-since-download-start timestamps from {@link DownloadStep}. */
public class ReadTimeTracker extends ServiceStateReporter {
    public final DownloadStep task;

    public ReadTimeTracker(DownloadStep task, ResponseHolder listener) {
        super(listener);
        this.task = task;
    }

    @Override
    public long getTimestamp() {
        return DownloadStep.getElapsedTime(this.task);
    }
}
