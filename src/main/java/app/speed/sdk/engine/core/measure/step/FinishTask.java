package app.speed.sdk.engine.core.measure.step;

import net.melnovio.result.TestStep;

import java.util.TimerTask;

/**
 * Ends a step when its test duration is over: stops the workers and completes the step.
 */
public class FinishTask extends TimerTask {
    public final TestStep step;
    public final TestStep.Direction direction;

    public FinishTask(TestStep step, TestStep.Direction direction) {
        this.step = step;
        this.direction = direction;
    }

    @Override
    public void run() {
        step.stopRequested = true;
        step.complete(direction);
    }
}
