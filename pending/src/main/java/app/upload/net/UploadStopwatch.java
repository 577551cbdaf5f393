/*
 * A stopwatch whose elapsed time is the upload task's elapsedSinceStart, so its readings use the
 * same start reference as the task's logged events.
 */
package app.upload.net;

import app.speedtest.sdk.core.test.log.EventLogger;
import app.speedtest.sdk.core.util.Stopwatch;

public class UploadStopwatch extends Stopwatch {
    public final UploadTask task;

    public UploadStopwatch(UploadTask task, EventLogger eventLogger) {
        super(eventLogger);
        this.task = task;
    }

    @Override
    public long elapsedTime() {
        return task.elapsedSinceStart();
    }
}
