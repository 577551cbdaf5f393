/*
 * Turns network detection callbacks into analytics events. Each callback reports the network's
 * type and subtype as attributes, stamped with a time that a subclass supplies.
 */
package app.net.detect;

import device.report2.Trace.Attribute;
import app.speed.sdk.engine.core.measure.events.ResponseHolder;

public abstract class NetworkChangeReporter implements NetworkChangeListener {

  public ResponseHolder analytics;

  public NetworkChangeReporter(final ResponseHolder analytics) {
    this.analytics = analytics;
  }

  @Override
  public void onNetworkDetected(final NetworkTypeInfo networkType) {
    String message = "onNetworkDetected() called with: networkType = [" + networkType + "]";
    report("NETWORK_DETECTED", networkType);
  }

  @Override
  public void onNetworkChanged(final NetworkTypeInfo networkType) {
    String message = "onNetworkChanged() called with: networkType = [" + networkType + "]";
    report("NETWORK_CHANGED", networkType);
  }

  /**
   * Both callbacks use this method, and it is final, so subclasses can change only the timestamp.
   * The fields of networkType are read directly, so a null argument throws.
   */
  public final void report(String event, NetworkTypeInfo networkType) {
    Attribute type = new Attribute("TYPE", networkType.type);
    Attribute subtype = new Attribute("SUBTYPE", networkType.subtype);
    analytics.track(event, new Attribute[] { type, subtype }, getTimestamp());
  }

  /**
   * Called once for each event, after the attributes are built.
   */
  public abstract long getTimestamp();
}
