package app.jobs.factory;

import app.storage.TimestampFormatter;

/**
 * A probe run; its start-time reporters measure elapsed time on its timer.
 */
public class ProbeTask {
    public TimestampFormatter timer;
}
