package app.measurement;

import android.content.ContentValues;

/**
 * The result of one measurement task: the event it reports and its columns for a stored row.
 */
public interface MeasurementResult {
    /**
     * @return the event this result reports, EMPTY (or null) when none.
     */
    FetchStatus getFetchStatus();

    /**
     * Puts this result's columns into the given values.
     * @return the same values object.
     */
    ContentValues toContentValues(ContentValues values);
}
