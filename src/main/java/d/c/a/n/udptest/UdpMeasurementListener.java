/*
 * Links a UdpCore back to the UdpMeasurement whose result receives the finished UdpResult.
 */
package d.c.a.n.udptest;

import sdk.core.engine.common.api.test.udp.UdpCore;

public class UdpMeasurementListener implements UdpCore.CoreListener {
  public final UdpMeasurement owner;

  public UdpMeasurementListener(UdpMeasurement udpMeasurement) {
    owner = udpMeasurement;
  }
}
