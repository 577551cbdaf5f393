/*
 * Holds a single TimestampFormatter set once at construction.
 */
package sdk.mapping;

import app.storage.TimestampFormatter;

public final class ReceiverConfigHolder {

    public final TimestampFormatter config;

    public ReceiverConfigHolder(TimestampFormatter config) {
        this.config = config;
    }
}
