/*
 * Single shared accessor, through AppContextProvider.INSTANCE, for the "oscontribution"
 * SharedPreferences, the same file DeviceState.isSdkEnabled reads. It reaches the preferences
 * through AppContext.appContext, so that context must be set before any call. Doubles are stored
 * as raw long bits, and a location is saved and restored field by field under matching keys.
 */
package app.telemetry.storage;

import android.content.SharedPreferences;

import app.cell.scan.TimeFixedLocation;
import app.util2.AppContext;

public class IpPreferences {
   private IpPreferences() {
   }

   /**
    * An empty key is skipped; apply writes asynchronously.
    */
   public final void remove2(String key) {
      if (!key.isEmpty()) {
         SharedPreferences.Editor editor = this.getPreferences().edit();
         editor.remove(key).apply();
      }

   }

   /**
    * The SDK's run level ("runSpeed"); -1 when it was never stored.
    */
   public int getState() {
      return this.getPreferences().getInt("runSpeed", -1);
   }

   public long getDownloadTime() {
      // 0 when no download time was ever stored.
      return this.getPreferences().getLong("config_download_time", 0L);
   }

   /**
    * With nothing saved, this returns a location at zero coordinates, with provider "saved" and a
    * satellite count of -1.
    */
   public TimeFixedLocation loadLocation() {
      TimeFixedLocation location = new TimeFixedLocation("saved");
      SharedPreferences preferences = this.getPreferences();
      location.mAccuracy = preferences.getFloat("location_accuracy", 0.0F);
      location.mAltitude = Double.longBitsToDouble(preferences.getLong("location_altitude", 0L));
      location.mSpeed = preferences.getFloat("location_speed", 0.0F);
      location.mBearing = preferences.getFloat("location_bearing", 0.0F);
      location.mLongitude = Double.longBitsToDouble(preferences.getLong("location_longitude", 0L));
      location.mLatitude = Double.longBitsToDouble(preferences.getLong("location_latitude", 0L));
      location.mProvider = preferences.getString("location_provider", "saved");
      location.mElapsedRealTimeMillis = preferences.getLong("location_time", 0L);
      location.mSatelliteCount = preferences.getInt("location_sat", -1);
      location.mIsFromMockProvider = preferences.getBoolean("location_mocking_enabled", false);
      return location;
   }

   /**
    * Reads the value as the long bits of a double. If the key holds a float, getLong throws
    * ClassCastException; the float is then read and rewritten as long bits, so later reads take
    * the first path. For example, a stored 1.5f returns 1.5 and is stored again as
    * doubleToLongBits(1.5). A missing key gives 0.0.
    */
   public final double getDouble(String key) {
      double value;
      try {
         value = Double.longBitsToDouble(this.getPreferences().getLong(key, 0L));
      } catch (ClassCastException e) {
         try {
            SharedPreferences preferences = this.getPreferences();
            value = (double)preferences.getFloat(key, 0.0F);
            SharedPreferences.Editor editor = this.getPreferences().edit();
            long bits = Double.doubleToLongBits(value);
            editor.putLong(key, bits).apply();
         } catch (Exception e1) {
            return 0.0D;
         }
      }
      return value;
   }

   public final SharedPreferences getPreferences() {
      // Mode 0 is MODE_PRIVATE.
      return AppContext.appContext.getSharedPreferences("oscontribution", 0);
   }

   public void saveLocation(TimeFixedLocation location) {
      // A null location is ignored. All fields go through one editor and are applied together.
      if (location != null) {
         SharedPreferences.Editor editor = this.getPreferences().edit();
         editor.putFloat("location_accuracy", location.mAccuracy);
         // Doubles are stored as long bits to keep full precision, and loadLocation reverses this
         // with longBitsToDouble.
         editor.putLong("location_altitude", Double.doubleToLongBits(location.mAltitude));
         editor.putFloat("location_speed", location.mSpeed);
         editor.putFloat("location_bearing", location.mBearing);
         editor.putLong("location_longitude", Double.doubleToLongBits(location.mLongitude));
         editor.putLong("location_latitude", Double.doubleToLongBits(location.mLatitude));
         editor.putString("location_provider", location.mProvider);
         editor.putLong("location_time", location.mElapsedRealTimeMillis);
         editor.putInt("location_sat", location.mSatelliteCount);
         editor.putBoolean("location_mocking_enabled", location.mIsFromMockProvider);
         editor.apply();
      }

   }

   public static final class AppContextProvider {
      public static final IpPreferences INSTANCE;

      static {
         INSTANCE = new IpPreferences();
      }
   }
}
