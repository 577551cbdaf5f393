/*
 * Exposes the intensive-data-transfer state as a fetch status. Each getFetchStatus call reads
 * IntensiveDataTransferReceiver's shared isActive flag and maps true to INTENSIVE_DATA_TRANSFER_ON
 * and false to INTENSIVE_DATA_TRANSFER_OFF, so the result follows the flag at call time.
 */
package app.cell.scan;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

public class IntensiveTransferState implements MeasurementResult {
    @Override
    public FetchStatus getFetchStatus() {
        IntensiveDataTransferReceiver.getInstance();
        FetchStatus fetchEvent;
        if (IntensiveDataTransferReceiver.isActive.get()) {
            fetchEvent = FetchStatus.INTENSIVE_DATA_TRANSFER_ON;
        } else {
            fetchEvent = FetchStatus.INTENSIVE_DATA_TRANSFER_OFF;
        }
        String message = "getCorrespondingEvent() returned: " + fetchEvent;
        return fetchEvent;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        return null;
    }
}
