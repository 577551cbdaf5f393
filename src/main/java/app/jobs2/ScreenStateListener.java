/*
 * Callback invoked with a flag for the new screen state.
 */
package app.jobs2;

public interface ScreenStateListener {
  void onScreenStateChanged(boolean isOn);
}
