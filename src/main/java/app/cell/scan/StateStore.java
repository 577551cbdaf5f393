package app.cell.scan;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of AbstractLocationProvider: whether location is switched on in the system settings and
 * whether the last location settings request was satisfied. Atomic, as the flags are set from
 * the client's callback thread.
 */
public class StateStore {

    public AtomicBoolean locationEnabled = new AtomicBoolean(false);

    public AtomicBoolean settingsSatisfied = new AtomicBoolean(false);
}
