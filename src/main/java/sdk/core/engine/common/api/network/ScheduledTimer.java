package sdk.core.engine.common.api.network;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once, delayMs after start(), on its own daemon timer thread; cancel() before then
 * drops it.
 */
public class ScheduledTimer {
  public final long delayMs;
  public final Runnable task;
  private Timer timer;

  public ScheduledTimer(long delayMs, Runnable task) {
    this.delayMs = delayMs;
    this.task = task;
  }

  public synchronized void start() {
    timer = new Timer("ScheduledTimer", true);
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        task.run();
      }
    }, delayMs);
  }

  public synchronized void cancel() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
}
