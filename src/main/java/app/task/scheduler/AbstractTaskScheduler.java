/*
 * Base for schedulers that share a settings store and a clock, can schedule by tag, can be
 * switched on or off, and report whether they are running.
 */
package app.task.scheduler;

import app.storage.SettingsStore;
import app.storage.TimestampFormatter;

/**
 * 任务调度器抽象类
 */
public abstract class AbstractTaskScheduler {

  public final SettingsStore settings;
  public final TimestampFormatter clock;

  public AbstractTaskScheduler(SettingsStore settings, TimestampFormatter clock) {
    this.settings = settings;
    this.clock = clock;
  }

  // uses true for enable when bit 0 of mask is set
  public static void setEnabledDefault(AbstractTaskScheduler scheduler, boolean enable, int mask, Object unused) {
    // Example: mask 3 with enable false enables the scheduler, while mask 2 passes false through;
    // the last parameter is ignored.
    scheduler.setEnabled((mask & 1) != 0 ? true : enable);
  }

  public abstract void schedule(String tag, boolean withDelay, boolean schedule);

  public abstract void setEnabled(boolean enable);

  public abstract boolean isRunning();

  /**
   * An empty marker type with no members.
   */
  public interface Marker {

  }
}
