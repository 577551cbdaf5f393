/*
 * Produces a single timestamp result. perform builds a new TimeResult stamped with the
 * instruction's time or the current clock, and retrieveResult fires the finish notification and
 * returns the latest result, so it returns null if perform has not run yet.
 */
package app.cell.scan;

import app.measurement.MeasurementResult;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;

public class TimeScanTask extends FinishNotifier implements ResultTask {
  public TimeResult timeSampler;
  
  @Override
  public MeasurementType getType() {
    return MeasurementType.TIME;
  }
  
  @Override
  public void perform(MeasurementInstruction instruction) {
    TimeResult timeResult;
    String message = "perform() called with: instruction = [" + instruction + "]";
    this.timeSampler = timeResult = new TimeResult();
    long time;
    // Fall back to the current time when the instruction carries no usable timestamp
    if (instruction == null || (time = instruction.time) <= 0L) {
      time = System.currentTimeMillis();
    }
    timeResult.time = time;
  }
  
  @Override
  public MeasurementResult retrieveResult() {
    // The finish notification is tied to retrieval, not to perform.
    notifyFinish();
    return this.timeSampler;
  }
  
  @Override
  public int getTimeRequired() {
    return 0;
  }
}
