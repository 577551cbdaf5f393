package app.cell.scan;

import android.content.ContentValues;

import app.cache.store.MetricField;
import app.measurement.FetchStatus;
import app.measurement.MeasurementResult;
import app.util2.AppContext;

/**
 * Result of the LOCATION measurement (DownloadTask): the freshest known location fix, null when
 * none is known.
 */
public class LocationSample implements MeasurementResult {

    public enum LocationField implements MetricField {
        LATITUDE(3000000, Double.class),
        LONGITUDE(3000000, Double.class),
        ALTITUDE(3000000, Double.class),
        ACCURACY(3000000, Float.class),
        SPEED(3000000, Float.class),
        BEARING(3000000, Float.class),
        LOCATION_PROVIDER(3000000, String.class),
        LOCATION_AGE(3000000, Long.class),
        LOCATION_SATELLITES(3000000, Integer.class),
        LOCATION_IS_MOCK(3000000, Boolean.class);

        public final int version;
        public final Class type;

        LocationField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    public final TimeFixedLocation location;
    /**
     * Elapsed-realtime ms when the sample was taken, to give the fix's age.
     */
    public final long sampledAtElapsedMs;

    public LocationSample(TimeFixedLocation location, long sampledAtElapsedMs) {
        this.location = location;
        this.sampledAtElapsedMs = sampledAtElapsedMs;
    }

    public TimeFixedLocation getLocation() {
        return location;
    }

    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        TimeFixedLocation l = location;
        for (LocationField field : LocationField.values()) {
            Object value = null;
            if (l != null) {
                switch (field) {
                    case LATITUDE: value = l.mLatitude; break;
                    case LONGITUDE: value = l.mLongitude; break;
                    case ALTITUDE: value = l.mAltitude; break;
                    case ACCURACY: value = l.mAccuracy; break;
                    case SPEED: value = l.mSpeed; break;
                    case BEARING: value = l.mBearing; break;
                    case LOCATION_PROVIDER: value = l.mProvider; break;
                    case LOCATION_AGE: value = sampledAtElapsedMs - l.mElapsedRealTimeMillis; break;
                    case LOCATION_SATELLITES: value = l.mSatelliteCount; break;
                    case LOCATION_IS_MOCK: value = l.mIsFromMockProvider; break;
                }
            }
            AppContext.putValue(values, field.getName(), value);
        }
        return values;
    }
}
