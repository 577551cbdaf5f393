package app.scheduler.store;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts false; reset returns it to false.
 */
public final class ResetFlag {
    public AtomicBoolean flag = new AtomicBoolean(false);

    public final void reset() {
        flag.set(false);
    }
}
