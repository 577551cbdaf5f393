/*
 * Gives the NetworkDetector's reporter timestamps in milliseconds since the download step's
 * startTime, the same clock as the step's trace events; DownloadStep.start installs it as
 * listener.listener.
 */
package app.download.http;

import app.speed.sdk.engine.core.measure.events.ResponseHolder;
import app.net.detect.NetworkChangeReporter;

/** Provides elapsed-since-download-start timestamps from {@link DownloadStep}. */
public class ConnectTimeTracker extends NetworkChangeReporter {
    public final DownloadStep task;

    public ConnectTimeTracker(DownloadStep task, ResponseHolder listener) {
        super(listener);
        this.task = task;
    }

    @Override
    public long getTimestamp() {
        return DownloadStep.getElapsedTime(this.task);
    }
}
