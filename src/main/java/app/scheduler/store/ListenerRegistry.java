/*
 * Holds three public state flags and a list of StateListener callbacks. It has no methods, so
 * callers read and change the fields directly.
 */
package app.scheduler.store;

import java.util.ArrayList;

public final class ListenerRegistry {

  public boolean isRunning;
  public boolean isReady;
  public boolean isStopped;

  public final ArrayList<StateListener> listeners = new ArrayList<>();

  public interface StateListener {
    void onStarted();

    void onStopped();
  }
}
