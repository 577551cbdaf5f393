/*
 * Supplies HTTP components that share one TrafficStatsTagger and one HttpCallback.
 * getEventListener builds a new HttpGetRequest and getPacketSender a new HttpPostRequest on every
 * call.
 */
package app.telephony.net;

import sdk.signal.http.HttpCallback;
import app.connectivity.NetworkComponents;
import app.connectivity.NetworkEventListener;
import app.connectivity.PacketSender;
import app.connectivity.TrafficStatsTagger;

public final class SignalSessionFactory implements NetworkComponents {

  public final TrafficStatsTagger config;
  public final HttpCallback callback;

  public SignalSessionFactory(TrafficStatsTagger config, HttpCallback callback) {
    this.config = config;
    this.callback = callback;
  }

  @Override
  public NetworkEventListener getEventListener() {
    return new HttpGetRequest(config, callback);
  }

  @Override
  public PacketSender getPacketSender() {
    return new HttpPostRequest(config, callback);
  }
}
