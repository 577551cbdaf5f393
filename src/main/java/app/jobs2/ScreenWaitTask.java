/*
 * Repeatedly dispatches a periodic event for a job's tag while the screen is on, sleeping
 * intervalMillis between dispatches. While the screen is off it blocks on lock until
 * ScreenWakeListener wakes it. The task registers that listener with the shared
 * ScreenStateNotifier for the length of the loop and removes it once caching becomes disabled or
 * the task is cancelled. onPostExecute then reports the job finished to PeriodicJobService and the
 * platform JobService. The token must be a JobContext.
 */
package app.jobs2;

import android.os.AsyncTask;
import android.os.PowerManager;

import app.routine.scheduler.RoutineManager;
import app.telemetry.storage.DeviceState;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

import schedule.ConnectionMonitor;

public class ScreenWaitTask extends AsyncTask {

  public final Object lock = new Object();

  public final ScreenStateNotifier manager;
  public JobToken job;
  public long intervalMillis;
  public JobRequest request;

  public ScreenWaitTask(ScreenStateNotifier m, long int_ms, JobToken jt, JobRequest jr) {
    this.manager = m;
    this.job = jt;
    this.intervalMillis = int_ms;
    this.request = jr;
  }

  @Override
  public Object doInBackground(Object[] objects) {
    ScreenStateListener stateListener = new ScreenWakeListener(this);
    if (request == null) {
      throw new NullPointerException();
    }
    // Returning before addListener means no listener is left registered when caching is already
    // disabled.
    if (DeviceState.isCacheDisabled()) {
      return null;
    }
    manager.addListener(stateListener);
    // Each pass rechecks the cache flag and cancellation. AsyncTask.cancel(true) interrupts this
    // thread, which ends a pending sleep or wait so the check happens promptly.
    while (request != null) {
      if (!DeviceState.isCacheDisabled()) {
        if (!isCancelled()) {
          PowerManager powerManager = manager.powerManager;
          boolean screenOn = powerManager != null && powerManager.isInteractive();
          if (screenOn) {
            JobContext t = (JobContext) this.job;
            if (t == null) {
              throw new NullPointerException();
            }
            try {
              // A failure in the dispatch is swallowed, so one bad event does not end the loop.
              RoutineManager.Holder.instance
                  .onEventDispatched(ConnectionMonitor.ConnectionTrigger.PERIODIC, t.tag);
            } catch (Exception ignored) {

            }
            try {
              Thread.sleep(intervalMillis);
            } catch (InterruptedException ignored) {
            }
          } else {
            // wait until the screen turns on again
            synchronized (lock) {
              // The wait has no condition of its own: any wake, whether spurious or from a screen
              // event, loops back and rechecks isInteractive.
              try {
                lock.wait();
              } catch (InterruptedException ignored) {
              }
            }
          }
          continue;
        }
      }
      manager.removeListener(stateListener);
      return null;
    }
    // the request was cleared while the task was running
    throw new NullPointerException();
  }

  @Override
  public void onPostExecute(Object o) {
    Void v = (Void) o;
    JobContext t = (JobContext) this.job;
    PeriodicJobService.onJobFinished(t.service, t.tag);
    t.jobService.jobFinished(t.params, false);
  }
}
