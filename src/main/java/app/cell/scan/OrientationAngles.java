package app.cell.scan;

import android.content.ContentValues;

import app.measurement.FetchStatus;
import app.measurement.MeasurementResult;

/**
 * The device's azimuth, pitch and roll in radians, as OrientationMonitor takes them from one
 * accelerometer and magnetometer pair; 0 when no pair gave a rotation matrix.
 */
public class OrientationAngles implements MeasurementResult {

    public float azimuth;
    public float pitch;
    public float roll;

    @Override public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    @Override public ContentValues toContentValues(ContentValues vals) {
        vals.put("AZIMUTH", azimuth);
        vals.put("PITCH", pitch);
        vals.put("ROLL", roll);
        return vals;
    }
}
