package app.net.detect;

/**
 * The listener interface for class {@link ServiceStateDetector}.
 */
public interface ServiceStateObserver {

  /**
   * This is called when a service state has detected for the first time since start() is called.
   * This will not be called if there is any previous callback on service state change.
   */
  void onServiceStateDetected(ServiceStateSnapshot state);

  /**
   * This is called when service state changes. This will not be called if the
   * state has not changed since the last event.
   */
  void onServiceStateChanged(ServiceStateSnapshot state);
}
