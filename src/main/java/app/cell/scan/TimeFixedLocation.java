/*
 * Copies the fields of an android.location.Location into a Parcelable snapshot, storing the fix
 * time as elapsed-realtime milliseconds. The same fields are written to a Parcel and read back in
 * the same order to rebuild an instance.
 */
package app.cell.scan;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class TimeFixedLocation implements Parcelable {
    public String mProvider;
    /**
     * Defaults mark values that were never set: zero for the numeric fields and -1 for an unknown
     * satellite count.
     */
    public long mElapsedRealTimeMillis = 0L;
    public double mLatitude = 0.0D;
    public double mLongitude = 0.0D;
    public double mAltitude = 0.0D;
    public float mSpeed = 0.0F;
    public float mBearing = 0.0F;
    public float mAccuracy = 0.0F;
    public int mSatelliteCount = -1;
    public boolean mIsFromMockProvider;

    public TimeFixedLocation(String provider) {
        this.mProvider = provider;
    }

    @Override
    public String toString() {
        return "TimeFixedLocation{mProvider=\'" + this.mProvider + '\'' + ", mElapsedRealTimeMillis=" + this.mElapsedRealTimeMillis + ", mLatitude=" + this.mLatitude + ", mLongitude=" + this.mLongitude + ", mAltitude=" + this.mAltitude + ", mSpeed=" + this.mSpeed + ", mBearing=" + this.mBearing + ", mAccuracy=" + this.mAccuracy + ", mSatelliteCount=" + this.mSatelliteCount + ", mIsFromMockProvider=" + this.mIsFromMockProvider + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of writes here must match the reads in the Parcel constructor exactly, because
        // a Parcel stores no field names.
        parcel.writeString(this.mProvider);
        parcel.writeLong(this.mElapsedRealTimeMillis);
        parcel.writeDouble(this.mLatitude);
        parcel.writeDouble(this.mLongitude);
        parcel.writeDouble(this.mAltitude);
        parcel.writeFloat(this.mSpeed);
        parcel.writeFloat(this.mBearing);
        parcel.writeFloat(this.mAccuracy);
        parcel.writeInt(this.mSatelliteCount);
        // The boolean is written as 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(this.mIsFromMockProvider ? 1 : 0);
    }

    /**
     * Creator the framework uses to rebuild instances; createFromParcel delegates to the Parcel
     * constructor and newArray sizes a typed array.
     */
    public static final Creator<TimeFixedLocation> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new TimeFixedLocation(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new TimeFixedLocation[size];
        }
    };

    @SuppressLint("NewApi")
    public TimeFixedLocation(Location location) {
        this.mProvider = location.getProvider();
        if (Build.VERSION.SDK_INT >= 17) {
            // Converts the fix's nanosecond timestamp to milliseconds by truncation, for example
            // 5,000,999,999 ns becomes 5000 ms. Below API 17 it uses the current elapsed time at
            // construction instead of the fix time.
            this.mElapsedRealTimeMillis = TimeUnit.MILLISECONDS.convert(location.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
        } else {
            this.mElapsedRealTimeMillis = SystemClock.elapsedRealtime();
        }

        this.mAccuracy = location.getAccuracy();
        this.mLatitude = location.getLatitude();
        this.mLongitude = location.getLongitude();
        this.mAltitude = location.getAltitude();
        this.mSpeed = location.getSpeed();
        this.mBearing = location.getBearing();
        // Below API 18 the mock-provider flag stays false.
        if (Build.VERSION.SDK_INT >= 18) {
            this.mIsFromMockProvider = location.isFromMockProvider();
        }

        // The satellite count comes from the "satellites" extras key; it stays -1 when there are
        // no extras or no such key.
        if (location.getExtras() != null) {
            this.mSatelliteCount = location.getExtras().getInt("satellites", -1);
        }

    }

    public TimeFixedLocation(Parcel in) {
        this.mProvider = in.readString();
        this.mElapsedRealTimeMillis = in.readLong();
        this.mLatitude = in.readDouble();
        this.mLongitude = in.readDouble();
        this.mAltitude = in.readDouble();
        this.mSpeed = in.readFloat();
        this.mBearing = in.readFloat();
        this.mAccuracy = in.readFloat();
        this.mSatelliteCount = in.readInt();
        this.mIsFromMockProvider = in.readInt() == 1;
    }
}
