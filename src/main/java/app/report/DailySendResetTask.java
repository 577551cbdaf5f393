/*
 * One-shot timer task that clears SendingEligibility.lastDailySend, so the next trySendDaily
 * reloads it from the database. It then cancels its own Timer, which ends that timer's thread.
 */
package app.report;

import java.util.Timer;
import java.util.TimerTask;

public final class DailySendResetTask extends TimerTask {
  public final Timer timer;

  public DailySendResetTask(Timer timer) {
    this.timer = timer;
  }

  @Override
  public void run() {
    SendingEligibility.lastDailySend = 0;
    timer.cancel();
  }
}
