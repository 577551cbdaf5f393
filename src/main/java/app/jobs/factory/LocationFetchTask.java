/*
 * Obtains a device location for a task run. start() reads the provider's current state and accepts
 * it if the freshness filter passes. Otherwise it registers as a listener and blocks on lock for a
 * configured timeout, until onStateChanged() stores a new location and notifies. The value left in
 * lastLocation is checked for freshness again. Then finishWithLocation() marks the task FINISHED
 * and reports success, or fallbackOrError() marks it ERROR, or finishes anyway when errors are not
 * reported. Because start() blocks its caller, only a call to onStateChanged() from another thread
 * can end the wait early.
 */
package app.jobs.factory;

import app.config.model.DeviceLocation;
import app.storage.JobController;
import app.storage.SettingsStore;
import kotlin.Unit;
import scheduler.TimeoutChecker;
import task.LogEntry;
import task.TaskListener;
import task.TaskMarker;
import task.TaskState;

/**
 * Task that obtains the current device location with freshness filtering and timeout.
 *
 * @param taskName task name
 * @param reportErrors whether failures should surface as errors
 * @param locationManager location provider interface
 * @param filter location freshness filter
 * @param configProvider configuration provider
 */
public final class LocationFetchTask extends LogEntry implements JobController.StateListener {
   public final String taskName;
   public final boolean reportErrors;
   public final JobController locationManager;
   public final TimeoutChecker locationFilter;
   public final SettingsStore configProvider;
   public final Object lock;
   /**
    * Holds the latest accepted or delivered location; a null here after the wait is treated the
    * same as a stale location.
    */
   public DeviceLocation lastLocation;

   public LocationFetchTask(
      String taskName,
      boolean reportErrors,
      JobController locationManager,
      TimeoutChecker filter,
      SettingsStore configProvider,
      TaskMarker marker
   ) {
      super(marker);
      this.taskName = taskName;
      this.reportErrors = reportErrors;
      this.locationManager = locationManager;
      this.locationFilter = filter;
      this.configProvider = configProvider;
      // lock is the monitor that start() waits on and that onStateChanged() notifies.
      this.lock = new Object();
   }

   /**
    * Stores the update before taking lock, then notify() wakes the one thread blocked in start()'s
    * timed wait on the same monitor.
    */
   @Override
   public void onStateChanged(DeviceLocation state) {
      String message = "[" + this.getNameOrDefault() + ":" + this.timestamp + "] onLocationUpdated: " + state;
      this.lastLocation = state;
      synchronized (this.lock) {
         this.lock.notify();
         Unit unit = Unit.INSTANCE;
      }
   }

   @Override
   public String getDescription() {
      return this.taskName;
   }

   /**
    * Blocks the calling thread for up to the configured timeout when no fresh location is cached,
    * then ends the task through exactly one of finishWithLocation() or fallbackOrError().
    */
   @Override
   public void start(long timestamp, String session, String extra, boolean immediate) {
      super.start(timestamp, session, extra, immediate);
      this.locationManager.cancelAll();
      DeviceLocation deviceLocation = this.locationManager.getState();
      String lastMessage = "[" + session + ":" + timestamp + "] lastDeviceLocation: " + deviceLocation;
      // A fresh cached location skips listener registration and the wait entirely.
      if (this.locationFilter.isFresh(deviceLocation)) {
         this.lastLocation = deviceLocation;
         String recentMessage = "[" + session + ":" + timestamp + "] Location is recent: " + this.lastLocation;
      } else {
         this.locationManager.addListener(this);
         // Runs with immediate set use the foreground timeout, and other runs use the regular one;
         // both are read from the settings state on each call, and a value of 0 makes wait() block
         // until notified with no time limit.
         long waitTime = immediate ? this.configProvider.getState().locationConfig.newLocationForegroundTimeoutInMillis : this.configProvider.getState().locationConfig.newLocationTimeoutInMillis;
         synchronized (this.lock) {
            try {
               // wait() releases lock while blocked; returning does not tell a notify from a
               // timeout, so the freshness check below decides the outcome.
               this.lock.wait(waitTime);
            } catch (InterruptedException e) {
               throw rethrow(e);
            }
            Unit unit = Unit.INSTANCE;
         }
      }

      // Freshness is checked again even for a location just delivered by onStateChanged(), so a
      // stale update still leads to fallbackOrError().
      DeviceLocation location = this.lastLocation;
      if (location != null) {
         if (this.locationFilter.isFresh(location)) {
            this.finishWithLocation(timestamp, session);
         } else {
            this.fallbackOrError();
         }
      } else {
         this.fallbackOrError();
      }
   }

   /**
    * Adopts the given timestamp and session as the task's timestamp and name, sets FINISHED and
    * calls onSuccess with a null result; the location itself is left in lastLocation rather than
    * passed to the listener.
    */
   public void finishWithLocation(long timestamp, String session) {
      this.locationManager.addListener(this);
      this.timestamp = timestamp;
      this.name = session;
      this.state = TaskState.FINISHED;
      TaskListener taskListener = this.listener;
      if (taskListener != null) {
         taskListener.onSuccess(this.taskName, null);
      }
   }

   /**
    * With reportErrors the task ends in ERROR and the listener gets a message built from the
    * current name and timestamp; without it, the task finishes as a success using those same
    * values.
    */
   public final void fallbackOrError() {
      if (this.reportErrors){
         long currentTimestamp = this.timestamp;
         String currentName = this.getNameOrDefault();
         this.timestamp = currentTimestamp;
         this.name = currentName;
         this.state = TaskState.ERROR;
         this.locationManager.addListener(this);
         TaskListener taskListener = this.listener;
         if (taskListener != null) {
            taskListener.onMessage(this.taskName, "[" + currentName + ":" + currentTimestamp + "] Couldn't fetch location");
         }
      } else {
         this.finishWithLocation(this.timestamp, this.getNameOrDefault());
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
