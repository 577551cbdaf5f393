/*
 * Measurement result for the last stored public IP address and the time it was stored, read from
 * IpPreferences when the result is serialized rather than when it is built. toContentValues walks
 * both enum fields and writes each under the constant's name. When collection is disabled, both
 * keys are still handed to AppContext.putValue, with null values.
 */
package app.cell.scan;

import android.content.ContentValues;

import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;
import app.cache.store.MetricField;
import app.telemetry.storage.IpPreferences;
import app.util2.AppContext;
import java.io.Serializable;

public class PublicIpResult implements MeasurementResult, Serializable {

  public enum PublicIpField implements MetricField {
    /**
     * The constant's name is its column key, the number is what getVersionAdded returns, and the
     * class is the type of the value written.
     */
    LAST_PUBLIC_IP(3063000, String.class),
    LAST_PUBLIC_IP_TIME(3063000, Long.class);

    public final Class type;

    public final int version;

    PublicIpField(final int version, final Class type) {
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

  public boolean enabled;

  public IpPreferences settings;

  public PublicIpResult(boolean enabled,
      IpPreferences settings) {
    this.enabled = enabled;
    this.settings = settings;
  }

  @Override public FetchStatus getFetchStatus() {
    return null;
  }

  @Override public ContentValues toContentValues(final ContentValues vals) {
    for (final PublicIpField field :
        PublicIpField.values()) {
      Object val = null;
      final String key = field.getName();
      // Disabled collection skips the preference reads entirely, leaving val null.
      if (enabled) {
        switch (field) {
          case LAST_PUBLIC_IP:
            // Defaults apply when nothing is stored: an empty string for the address and 0 for the
            // time.
            val = settings.getPreferences().getString("last_public_ip", "");
            break;
          case LAST_PUBLIC_IP_TIME:
            val = settings.getPreferences().getLong("last_public_ip_time", 0L);
            break;
        }
      }
      AppContext.putValue(vals, key, val);
    }
    return vals;
  }
}
