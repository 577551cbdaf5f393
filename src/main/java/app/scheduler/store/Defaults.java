package app.scheduler.store;

import app.common.SharedDefaults;

/**
 * Copies the shared default once at construction, so each instance keeps the value it saw then.
 */
public final class Defaults {

    public final int defaultValue = SharedDefaults.defaultValue;
}
