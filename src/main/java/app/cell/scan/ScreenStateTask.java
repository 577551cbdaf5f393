/*
 * Samples the current screen-on and keyguard-locked state in perform. It stores the sample in the
 * task's own ScreenResult and copies it into the shared ScreenResult instance. Both values are
 * reset to null first, so a missing system service leaves that value unknown instead of stale.
 * retrieveResult signals finish and returns the task's result, an empty one if perform never ran.
 * perform and getMeasurementResult are synchronized on the task.
 */
package app.cell.scan;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.cache.ClientProvider;
import app.measurement.MeasurementResult;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.util2.AppContext;
public class ScreenStateTask extends FinishNotifier implements ResultTask {

  public ScreenResult mResult;

  public final synchronized ScreenResult getMeasurementResult() {
    // Lazily creates the result so retrieveResult never returns null.
    if (mResult == null) {
      mResult = new ScreenResult();
    }
    return mResult;
  }

  @Override public MeasurementType getType() {
    return MeasurementType.SCREEN_ON_OFF;
  }

  @SuppressWarnings("deprecation")
  @SuppressLint("NewApi")
  @Override public synchronized void perform(final MeasurementInstruction instruction) {
    final PowerManager powerService =
        (PowerManager) (AppContext.appContext.getSystemService(Context.POWER_SERVICE));

    final KeyguardManager keyguardManager =
        (KeyguardManager) AppContext.appContext.getSystemService(Context.KEYGUARD_SERVICE);
    final ClientProvider clientProvider = ClientProvider.getInstance();
    mResult = getMeasurementResult();
    mResult.screenLocked = null;
    mResult.screenOn = null;
    if (keyguardManager != null) {
      // With a ClientProvider and API 16 or higher, isKeyguardLocked is used; otherwise it falls
      // back to inKeyguardRestrictedInputMode.
      mResult.screenLocked = (clientProvider != null && Build.VERSION.SDK_INT >= 16
          ? keyguardManager.isKeyguardLocked() : keyguardManager.inKeyguardRestrictedInputMode());
    }
    if (powerService != null) {
      // Only below API 20 with a ClientProvider is the older isScreenOn used; every other case
      // calls isInteractive.
      mResult.screenOn =
          (clientProvider != null && Build.VERSION.SDK_INT < 20 ? powerService.isScreenOn()
              : powerService.isInteractive());
    }

    // Copying into the shared instance makes ScreenResult.getInstance reflect the latest sample.
    final ScreenResult finalResultCopy = ScreenResult.getInstance();
    finalResultCopy.screenOn = mResult.screenOn;
    finalResultCopy.screenLocked = mResult.screenLocked;
  }

  @Override public MeasurementResult retrieveResult() {
    notifyFinish();

    final MeasurementResult result = getMeasurementResult();
    return result;
  }

  @Override public int getTimeRequired() {
    return 0;
  }
}
