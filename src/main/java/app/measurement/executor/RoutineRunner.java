/*
 * Runs one MeasurementInstruction on the calling thread. It registers a ListenerDetacher on the
 * instruction's task and then calls perform, so the listener is removed again on the task's first
 * finish.
 */
package app.measurement.executor;

import app.measurement.FinishListenable;
import app.measurement.MeasurementInstruction;
import d.c.a.n.task.Task;

public class RoutineRunner implements Runnable {
   public final MeasurementInstruction request;

   public RoutineRunner(MeasurementInstruction request) {
      this.request = request;
   }

   @Override
   public void run() {
      Thread.currentThread().getName();
      MeasurementInstruction instruction = this.request;
      String name = instruction.name;
      instruction.measurement.getType();
      Task task = instruction.measurement;
      // The task must implement FinishListenable, or this cast throws ClassCastException.
      FinishListenable notifier = (FinishListenable) task;
      ListenerDetacher detacher = new ListenerDetacher(this, task);
      // The listener is attached before perform starts, so a finish raised during perform is still
      // seen.
      notifier.addOnFinishListener(detacher);
      task.perform(instruction);
   }
}
