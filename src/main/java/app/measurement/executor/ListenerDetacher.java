package app.measurement.executor;

import app.measurement.FinishListener;
import app.measurement.FinishListenable;
import d.c.a.n.task.Task;

/**
 * Finish listener that removes itself from the task on its first finish, so it fires only once.
 */
public class ListenerDetacher implements FinishListener {
   public final Task target;

   public ListenerDetacher(RoutineRunner runner, Task task) {
      this.target = task;
   }

   @Override
   public void onFinish() {
      ((FinishListenable)this.target).removeOnFinishListener(this);
   }
}
