package app.cell.scan;

import android.content.ContentValues;

import app.cache.model.result.MeasurementResult;
import app.cache.status.FetchStatus;

/**
 * Writes no columns; only the state carries information.
 */
public class CallInOutResult implements MeasurementResult {
    public Boolean inCall;

    @Override
    public ContentValues fillValues(ContentValues result) {

        return result;
    }


    @Override
    public FetchStatus getState() {

        return inCall == null ? FetchStatus.EMPTY : inCall ? FetchStatus.CALL_STARTED : FetchStatus.CALL_ENDED;
    }


    @Override
    public String toString() {
        return "CallInOutMeasurementResult{" +
                "Reference: " + super.toString() +
                " ,mInCall=" + inCall +
                '}';
    }

}
