package app.measurement.base;

import app.measurement.FinishNotifier;

import d.c.a.n.task.Task;

/**
 * A measurement that tells its finish listeners when it is done.
 */
public abstract class BaseMeasurement extends FinishNotifier implements Task {

    /** Run at the start of perform, before the sub-tests are set up; nothing to prepare here. */
    public void prepare() {
    }
}
