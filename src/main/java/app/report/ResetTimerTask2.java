package app.report;

import java.util.Timer;
import java.util.TimerTask;

public final class ResetTimerTask2 extends TimerTask {
  public final Timer timer;

  public ResetTimerTask2(Timer timer) {
    this.timer = timer;
  }

  @Override
  public void run() {
    SendingEligibility.lastDailySend = 0;
    timer.cancel();
  }
}
