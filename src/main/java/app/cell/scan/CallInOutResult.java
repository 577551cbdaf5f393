/*
 * Reports whether a call is in progress, as a three-way flag that maps to a fetch status. It adds
 * nothing to the content values it is given.
 */
package app.cell.scan;

import android.content.ContentValues;

import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

public class CallInOutResult implements MeasurementResult {
    public Boolean inCall;

    @Override
    public ContentValues toContentValues(ContentValues result) {

        return result;
    }


    @Override
    public FetchStatus getFetchStatus() {

        // A null flag means nothing is known yet and gives EMPTY. True gives CALL_STARTED and
        // false gives CALL_ENDED.
        return inCall == null ? FetchStatus.EMPTY : inCall ? FetchStatus.CALL_STARTED : FetchStatus.CALL_ENDED;
    }


    @Override
    public String toString() {
        // super.toString() here is Object's, so it adds the class name and identity hash.
        return "CallInOutMeasurementResult{" +
                "Reference: " + super.toString() +
                " ,mInCall=" + inCall +
                '}';
    }

}
