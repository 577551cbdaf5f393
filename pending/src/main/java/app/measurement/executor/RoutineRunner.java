package app.measurement.executor;

import app.measurement.FinishNotifier2;
import app.measurement.MeasurementInstruction;
import app.measurement.MonitorGroup;

/**
 * Runs one measurement instruction on the calling thread.
 */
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
      MonitorGroup.Task task = instruction.measurement;
      // The task must implement FinishNotifier2, or this cast throws ClassCastException.
      FinishNotifier2 notifier = (FinishNotifier2) task;
      ListenerDetacher detacher = new ListenerDetacher(this, task);
      // The detacher is registered before perform, so it is in place for the task's finish
      // callback.
      notifier.addOnFinishListener(detacher);
      task.perform(instruction);
   }
}
