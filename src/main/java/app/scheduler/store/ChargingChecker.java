/*
 * Reports whether the device is charging by reading the sticky battery-changed broadcast on each
 * call.
 */
package app.scheduler.store;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import d.c.b.d.trigger.BaseTrigger;

public final class ChargingChecker extends BaseTrigger {

  public final Context context;

  public ChargingChecker(Context context) {
    this.context = context;
  }

  public final boolean isCharging() {
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Registering a null receiver only returns the current sticky intent, or null when there is
    // none.
    Intent intent = context.registerReceiver(null, filter);
    int status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;

    // A missing intent gives -1, so false. FULL counts as charging; DISCHARGING does not.
    return status == BatteryManager.BATTERY_STATUS_CHARGING ||
        status == BatteryManager.BATTERY_STATUS_FULL;
  }
}
