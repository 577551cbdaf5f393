package app.storage;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The pattern uses HH, the 24-hour clock, so times such as 01:00 and 13:00
 * format differently.
 */
public final class TimestampFormatter {
    public final String pattern;

    /** The current wall-clock time in milliseconds. */
    public long getNowMs() {
        return System.currentTimeMillis();
    }

    public long now() {
        return getNowMs();
    }

    public long getSystemTimeProvider() {
        return getNowMs();
    }

    public TimestampFormatter() {
        this.pattern = "dd-MM-yyyy HH:mm:ss";
        // The formatter built here is not stored; only the pattern string is kept.
        new SimpleDateFormat(this.pattern, Locale.ENGLISH);
    }
}
