/*
 * Fans screen-state callbacks out to its listeners and holds a broadcast receiver registration
 * only while at least one listener is present. The first addListener registers a ScreenReceiver
 * built with this notifier for ACTION_SCREEN_ON, and removing the last listener unregisters it.
 * The listener list is both the membership set and the lock for all three methods. The
 * PowerManager is exposed for callers that poll whether the device is interactive.
 */
package app.jobs2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenStateNotifier implements ScreenStateListener {
  public final List<ScreenStateListener> listeners = new ArrayList<>();
  /**
   * Non-null exactly while the receiver is registered with the context.
   */
  public ScreenReceiver screenReceiver;
  public Context context;
  public PowerManager powerManager;

  public ScreenStateNotifier(Context context) {
    this.context = context;
    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
  }

  public void addListener(ScreenStateListener listener) {
    synchronized (this.listeners) {
      // A listener added twice is stored once, so a single removeListener call drops it.
      if (!this.listeners.contains(listener)) {
        this.listeners.add(listener);
      }
      if (this.screenReceiver == null) {
        this.screenReceiver = new ScreenReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(this.screenReceiver, filter);
      }
    }
  }

  public void removeListener(ScreenStateListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
      if (listeners.isEmpty() && screenReceiver != null) {
        context.unregisterReceiver(screenReceiver);
        screenReceiver = null;
      }
    }
  }

  @Override
  public void onScreenStateChanged(boolean isOn) {
    synchronized (listeners) {
      // Callbacks run while the list lock is held, so a listener that adds or removes listeners
      // from here re-enters the same lock on the same thread.
      for (ScreenStateListener listener : listeners) {
        listener.onScreenStateChanged(isOn);
      }
    }
  }
}
