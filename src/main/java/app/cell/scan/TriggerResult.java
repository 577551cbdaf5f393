package app.cell.scan;

import android.content.ContentValues;
import android.os.SystemClock;

import app.measurement.FetchStatus;
import app.measurement.MeasurementResult;

/**
 * Result of a TriggerSensorTask: when its one-shot sensor last fired (elapsed realtime, 0 when it
 * never did) and for how long that trigger counts. It drives no event and adds no column to the
 * stored rows.
 */
public class TriggerResult implements MeasurementResult {
    public long triggeredAt;
    public long validityMs;

    /**
     * Records a trigger now, counting for the given time.
     */
    public synchronized void record(long validityMs) {
        this.triggeredAt = SystemClock.elapsedRealtime();
        this.validityMs = validityMs;
    }

    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        return values;
    }
}
