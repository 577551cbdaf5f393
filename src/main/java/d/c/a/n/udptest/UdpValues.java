/*
 * Turns a finished UdpResult into ContentValues entries, one per UdpField constant. It also
 * defines those constants with their value types and the version each was added in. The same
 * constants are passed to UdpDatabase for column creation and alter statements, and the enum names
 * serve as keys.
 */
package d.c.a.n.udptest;

import android.content.ContentValues;

import app.util2.AppContext;
import app.cache.store.MetricField;
import app.measurement.FetchStatus;
import app.measurement.MeasurementResult;
import sdk.core.engine.common.api.test.udp.UdpResult;

public class UdpValues implements MeasurementResult {
  /**
   * Must be set before toContentValues, which dereferences it for every field.
   */
  public UdpResult udpResult;

  @Override
  public ContentValues toContentValues(ContentValues values) {
    // Every constant is written; a constant without a case would be written with a null value.
    for (UdpField enumfield : UdpField.values()) {
      String field = enumfield.getName();
      Object value = null;
      switch (enumfield) {
        case UDP_TEST_NAME:
          value = udpResult.testName;
          break;
        case UDP_PACKETS_SENT:
          value = udpResult.packetsSent;
          break;
        case UDP_PAYLOAD_SIZE:
          value = udpResult.payloadSize;
          break;
        case UDP_TARGET_SEND_KBPS:
          value = udpResult.targetSendKbps;
          break;
        case UDP_ECHO_FACTOR:
          value = udpResult.echoFactor;
          break;
        case UDP_PROVIDER_NAME:
          value = udpResult.providerName;
          break;
        case UDP_IP:
          value = udpResult.ip;
          break;
        case UDP_HOST:
          value = udpResult.host;
          break;
        case UDP_SENT_TIMES:
          value = udpResult.sentTimes;
          break;
        case UDP_RECEIVED_TIMES:
          value = udpResult.receivedTimes;
          break;
        case UDP_TRAFFIC:
          value = udpResult.traffic;
          break;
        case UDP_NETWORK_CHANGED:
          value = udpResult.networkChanged;
          break;
        case UDP_EVENTS:
          value = udpResult.events;
          break;
      }
      // The key is the constant's name, e.g. UDP_IP.
      AppContext.putValue(values, field, value);
    }
    return values;
  }

  @Override
  public FetchStatus getFetchStatus() {
    return FetchStatus.EMPTY;
  }

  /**
   * Constant order sets the order in which toContentValues writes the fields.
   */
  public enum UdpField implements MetricField {
    UDP_TEST_NAME(30340000, String.class),
    UDP_PACKETS_SENT(30340000, Integer.class),
    UDP_PAYLOAD_SIZE(30340000, Integer.class),
    UDP_TARGET_SEND_KBPS(30340000, Integer.class),
    UDP_ECHO_FACTOR(30340000, Float.class),
    UDP_PROVIDER_NAME(30340000, String.class),
    UDP_IP(30340000, String.class),
    UDP_HOST(30340000, String.class),
    UDP_SENT_TIMES(30340000, String.class),
    UDP_RECEIVED_TIMES(30340000, String.class),
    UDP_TRAFFIC(30340000, String.class),
    UDP_NETWORK_CHANGED(3034000, Boolean.class),
    UDP_EVENTS(3045000, String.class);

    public final Class type;
    public final int version;

    /**
     * Stored as version and returned by getVersionAdded; UdpDatabase passes all constants, with
     * the old and new schema versions, to AppContext.buildAlterStatements.
     */
    UdpField(int addedVersion, Class type) {
      this.type = type;
      this.version = addedVersion;
    }

    @Override
    public String getName() {
      // Uses the constant's Java name, so renaming a constant changes its stored key.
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
}
