package app.cell.scan;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

import app.sdk.common.lib.api.collect.result.MeasurementResult;
import app.sdk.common.lib.api.event.FetchStatus;

/**
 * Carries only a state; it contributes no columns.
 */
public class IntensiveTransferState implements MeasurementResult {
    @Override
    public FetchStatus getState() {
        IntensiveDataTransferReceiver.getInstance();
        FetchStatus fetchEvent;
        // The state reflects the receiver's flag at the moment of the call, not at construction.
        if (IntensiveDataTransferReceiver.isActive.get()) {
            fetchEvent = FetchStatus.INTENSIVE_DATA_TRANSFER_ON;
        } else {
            fetchEvent = FetchStatus.INTENSIVE_DATA_TRANSFER_OFF;
        }
        String message = "getCorrespondingEvent() returned: " + fetchEvent;
        return fetchEvent;
    }

    @Override
    public ContentValues fillValues(ContentValues contentValues) {
        return null;
    }
}
