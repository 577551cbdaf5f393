/*
 * Holds whether the screen is on and whether it is locked, with null meaning unknown, and turns
 * them into a fetch status and content values. A lazily created shared instance lets the latest
 * screen state be read outside the task that measured it.
 */
package app.cell.scan;

import android.content.ContentValues;

import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;
import app.cache.store.MetricField;
import app.util2.AppContext;
import app.text.DebugLog;

public class ScreenResult implements MeasurementResult {

  public enum ScreenField implements MetricField {
    /**
     * The number is what getVersionAdded returns; the class is the type of the stored value.
     */
    SCREEN_ON(3000000, Boolean.class),
    SCREEN_LOCKED(3007000, Boolean.class);

    public final Class type;

    public final int version;

    ScreenField(final int version, final Class type) {
      this.type = type;
      this.version = version;
    }

    @Override public String getName() {
      return this.name();
    }

    @Override public Class getType() {
      return type;
    }

    @Override public int getVersionAdded() {
      return this.version;
    }
  }

  public static ScreenResult instance;

  public static ScreenResult getInstance() {
    // Created on the first call; later calls return the same object.
    if (instance == null) {
      instance = new ScreenResult();
    }
    return instance;
  }

  public Boolean screenOn;

  public Boolean screenLocked;

  @Override public FetchStatus getFetchStatus() {
    // An unknown screen state gives EMPTY; true maps to SCREEN_ON and false to SCREEN_OFF,
    // whatever screenLocked holds.
    if (screenOn == null) {
      return FetchStatus.EMPTY;
    } else {
      return screenOn ? FetchStatus.SCREEN_ON : FetchStatus.SCREEN_OFF;
    }
  }

  @Override public ContentValues toContentValues(final ContentValues vals) {
    for (final ScreenField field : ScreenField.values()) {
      Object val = null;
      if (field == ScreenField.SCREEN_ON) {
        val = screenOn;
      } else if (field == ScreenField.SCREEN_LOCKED) {
        val = screenLocked;
      }
      // Each key is handed to AppContext.putValue even when its value is null.
      AppContext.putValue(vals, field.getName(), val);
    }
    return vals;
  }

  @Override public String toString() {
    final StringBuilder sb = DebugLog.builder("ScreenMeasurementResult {Reference: ");
    // Object's identity string, so log lines can tell instances apart.
    sb.append(super.toString());
    sb.append(" , mIsScreenOn=").append(screenOn);
    sb.append(" , mIsScreenLocked=").append(screenLocked);
    sb.append('}');
    return sb.toString();
  }
}
