package app.measurement.executor;

import app.measurement.FinishListener;
import app.measurement.FinishNotifier2;
import app.measurement.MonitorGroup;

/**
 * Finish listener that removes itself from the task on its first refresh, so it fires only once.
 */
public class ListenerDetacher implements FinishListener {
   public final MonitorGroup.Task target;

   public ListenerDetacher(RoutineRunner runner, MonitorGroup.Task task) {
      this.target = task;
   }

   @Override
   public void refresh() {
      ((FinishNotifier2)this.target).removeOnFinishListener(this);
   }
}
