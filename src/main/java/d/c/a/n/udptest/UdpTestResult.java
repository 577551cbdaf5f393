/*
 * Merges several measurement results into one UdpTestResult that writes them into a single
 * ContentValues row named "udptest".
 */
package d.c.a.n.udptest;

import android.content.ContentValues;

import app.measurement.FetchStatus;
import app.measurement.MeasurementResult;

import java.util.HashMap;

/**
 * A measurement result.
 **/
@SuppressWarnings("WeakerAccess")
public class UdpTestResult implements MeasurementResult {

  public final HashMap<Class, MeasurementResult> listeners;

  public UdpTestResult(Builder builder) {
    // The builder's map is taken as is, not copied.
    listeners = builder.listeners;
  }

  @Override
  public ContentValues toContentValues(ContentValues values) {
    values.put("name", "udptest");
    // Parts write in HashMap iteration order, which is unspecified, so a key written by two parts
    // keeps an order-dependent value.
    for (Object listener : listeners.values()) {
      ((MeasurementResult) listener).toContentValues(values);
    }
    return values;
  }

  @Override
  public FetchStatus getFetchStatus() {
    return FetchStatus.EMPTY;
  }

  /**
   * Result builder.
   */
  public static class Builder {
    public final HashMap<Class, MeasurementResult> listeners = new HashMap<>();

    public Builder addListener(MeasurementResult listener) {
      if (listener != null) {
        // Keyed by class, so a second result of the same class replaces the first; null is
        // skipped.
        listeners.put(listener.getClass(), listener);
      }
      return this;
    }
  }
}
