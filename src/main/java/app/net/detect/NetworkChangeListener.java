package app.net.detect;

/**
 * Listener for changes in the active data connection.
 */
public interface NetworkChangeListener {

  /**
   * This is called once with the network found when detection starts.
   */
  void onNetworkDetected(NetworkTypeInfo networkType);

  /**
   *  This is called when the network is detected to change from the last one. This will not be called if the
   *  network has not changed since the last one.
   *
   *  <p>If you have detected the network for the first time through {@link #onNetworkDetected(NetworkTypeInfo)},
   *  this will not be called. </p>
   */
  void onNetworkChanged(NetworkTypeInfo networkType);
}
