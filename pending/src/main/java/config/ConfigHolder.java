/*
 * Holds the Logger passed in at construction, in the final field config.
 */
package config;

import app.core.logging.Logger;

public final class ConfigHolder {
    public final Logger config;

    public ConfigHolder(Logger logger) {
        this.config = logger;
    }
}
