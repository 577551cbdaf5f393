/*
 * Result carrying one long time value, written under the TIME key, with a fetch status that is
 * always EMPTY. Nothing here assigns the time, so it is set by whoever creates the result.
 */
package app.cell.scan;

import android.content.ContentValues;

import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;
import app.cache.store.MetricField;
import app.util2.AppContext;
import java.sql.Time;

public class TimeResult implements MeasurementResult {

  public enum TimeField implements MetricField {
    TIME(3000000, Time.class);

    public final Class type;

    public final int version;

    TimeField(final int version, final Class type) {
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

  public long time;

  @Override public FetchStatus getFetchStatus() {
    return FetchStatus.EMPTY;
  }

  @Override public ContentValues toContentValues(ContentValues vals) {
    for (final TimeField field : TimeField.values()) {
      Object val = null;
      if (field == TimeField.TIME) {
        // Autoboxed to Long; a result whose time was never set writes 0.
        val = time;
      }

      AppContext.putValue(vals, field.getName(), val);
    }
    return vals;
  }
}
