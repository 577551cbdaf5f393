/*
 * Fixed lengths in milliseconds for filtering history by period.
 */
package app.util3;

/**
 * Contains the ranges of time for history filtering
 */

public enum TimeRange {
    HOUR(60 * 60 * 1000L),
    DAY(24 * 60 * 60 * 1000L),
    /**
     * Later constants build on earlier ones, so the order must stay as it is. A month counts as 31
     * days.
     */
    WEEK(DAY.getLengthMillis() * 7),
    MONTH(DAY.getLengthMillis() * 31),
    THREE_MONTHS(MONTH.getLengthMillis() * 3),
    ALL_TIME(MONTH.getLengthMillis() * 12 * 50);

    public long mLengthMillis;

    TimeRange(long lengthMillis) {
        mLengthMillis = lengthMillis;
    }

    public long getLengthMillis() {
        return mLengthMillis;
    }
}
