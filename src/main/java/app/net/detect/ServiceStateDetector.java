/*
 * Watches the phone's service state on its own handler thread and turns each update into a
 * snapshot for the observer. start creates the thread and posts a task that registers a callback
 * with TelephonyManager; stop posts the task that unregisters it and then quits the thread. The
 * callback compares each snapshot with the last one. The started flag marks the first snapshot
 * after start as detected, and later snapshots that differ are reported as changed. The callback
 * casts the detector to SimServiceStateDetector.
 */
package app.net.detect;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import device.report.probe.CellState;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Superclass for all service detectors.
 */
public abstract class ServiceStateDetector {

  public TelephonyManager telephonyManager;
  /** Whether the next reported service state is the first one since start(). */
  public AtomicBoolean started = new AtomicBoolean(true);

  public ServiceStateSnapshot lastState;
  public PhoneStateListener phoneStateListener;

  public HandlerThread handlerThread;
  public Handler handler;

  public ServiceStateObserver observer;

  public ServiceStateDetector(TelephonyManager telephonyManager) {
    this.telephonyManager = telephonyManager;
  }

  /**
   * Start detecting service state level change.
   */
  public void start(Context context) {
    String message = "start() called with: context = [" + context + "]";
    // Reset before the listener is registered, so the first callback after each start is reported
    // as detected, not changed.
    started.set(true);
    handlerThread = new HandlerThread("service-state-detector");
    handlerThread
        .start();
    // Registration is posted to this looper, so it runs on the handler thread rather than the
    // caller's thread.
    handler = new Handler(handlerThread.getLooper());
    handler.post(new ServiceStateStartTask(this, this.telephonyManager));
  }

  /**
   * Stop processing the request.
   */
  public void stop() {
    // Unregistering is posted only if a listener exists and the thread still runs. quitSafely then
    // lets that already posted task run before the looper ends.
    if (this.phoneStateListener != null && this.handler != null && this.handlerThread.isAlive()) {
      this.handler.post(new ServiceStateStopTask(this, this.telephonyManager));
    }
    // Below API 18 the handler thread is not quit here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && this.handlerThread != null) {
      this.handlerThread.quitSafely();
    }
  }

  public static class PhoneStateCallback extends PhoneStateListener {

    public ServiceStateDetector detector;

    public PhoneStateCallback(final ServiceStateDetector detector) {
      this.detector = detector;
    }

    @Override
    public void onServiceStateChanged(final ServiceState serviceState) {
      String message = "onServiceStateChanged() called with: serviceState = [" + serviceState + "]";
      super.onServiceStateChanged(serviceState);

      // The cast throws for any subclass other than SimServiceStateDetector.
      SimServiceStateDetector detector = (SimServiceStateDetector) this.detector;

      String imei = detector.deviceId;
      String tag = "";
      CellState bestState = null;
      // Each checker is updated with the new state before its summary is compared.
      for (CellState state : detector.checkers) {
        state.updateServiceState(serviceState, imei);
        String newTag = state.getSummary();
        // Pick the checker with the longest summary.
        if (tag.isEmpty() || newTag.length() > tag.length()) {
          bestState = state;
          tag = newTag;
        }
      }

      ServiceStateSnapshot latestState = new ServiceStateSnapshot(serviceState.getState(),
          bestState.getNrStatus(), bestState.getNrBearer(), bestState.getNrState());
      String stateText = serviceState.toString();
      // getAndSet clears the flag atomically, so only the first callback after start takes the
      // detected path.
      if (detector.started.getAndSet(false) ) {
        detector.lastState = latestState;
        if (detector.observer != null) {
          detector.observer.onServiceStateDetected(latestState);
        }
      }
      else if (!detector.lastState.equals(latestState)) {
        detector.lastState = latestState;
        if (detector.observer != null) {
          detector.observer.onServiceStateChanged(latestState);
        }
      }
    }
  }
}
