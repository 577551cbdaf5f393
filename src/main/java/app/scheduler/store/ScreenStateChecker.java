/*
 * Reports whether the screen is interactive, choosing the PowerManager call by the SDK level from
 * VersionInfo.
 */
package app.scheduler.store;

import android.annotation.SuppressLint;
import android.os.PowerManager;

import app.core.VersionInfo;
import d.c.b.d.trigger.BaseTrigger;

public final class ScreenStateChecker extends BaseTrigger {

  public final PowerManager powerManager;
  public final VersionInfo buildInfo;

  public ScreenStateChecker(VersionInfo buildInfo, PowerManager powerManager) {
    this.buildInfo = buildInfo;
    this.powerManager = powerManager;
  }

  @SuppressLint("NewApi")
  public final boolean isScreenInteractive() {
    // From SDK 20 up, isInteractive is used; below that, isScreenOn is. The lint suppression
    // covers the newer call guarded by this check.
    return buildInfo.getSdkVersion() >= 20 ? powerManager.isInteractive() :
        powerManager.isScreenOn();
  }
}
