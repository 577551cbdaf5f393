/*
 * Turns service state observer callbacks into analytics events, one per callback. Each event
 * carries the snapshot's base state and its three NR values as attributes, with a timestamp
 * supplied by a subclass.
 */
package app.net.detect;

import device.report2.Trace.Attribute;
import app.speed.sdk.engine.core.measure.events.ResponseHolder;

public abstract class ServiceStateReporter implements ServiceStateObserver {

  public ResponseHolder analytics;

  public ServiceStateReporter(final ResponseHolder analytics) {
    this.analytics = analytics;
  }

  @Override
  public void onServiceStateDetected(final ServiceStateSnapshot internalServiceState) {
    String message = "onServiceStateDetected() called with: internalServiceState = [" + internalServiceState + "]";
    report("SERVICE_STATE_DETECTED", internalServiceState);
  }

  @Override
  public void onServiceStateChanged(final ServiceStateSnapshot internalServiceState) {
    String message = "onServiceStateChanged() called with: internalServiceState = [" + internalServiceState + "]";
    report("SERVICE_STATE_CHANGED", internalServiceState);
  }

  /**
   * Both callbacks use this method, and it is final. The NR values are Integers and may be null
   * when they are passed to Attribute.
   */
  public final void report(String event, ServiceStateSnapshot state) {
    Attribute prop1 = new Attribute("STATE", state.state);
    Attribute prop2 = new Attribute("NR_STATUS", state.nrStatus);
    Attribute prop3 = new Attribute("NR_BEARER", state.nrBearer);
    Attribute prop4 = new Attribute("NR_STATE", state.nrState);
    analytics.track(event, new Attribute[] { prop1, prop2, prop3, prop4 }, getTimestamp());
  }

  /**
   * Called once for each event, after the attributes are built, so the subclass decides the time
   * source.
   */
  public abstract long getTimestamp();
}
