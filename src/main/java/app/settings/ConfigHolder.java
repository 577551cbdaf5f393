/*
 * Holds one AppDatabase reference in a public final field set once by the constructor.
 */
package app.settings;

import app.core.AppDatabase;

public final class ConfigHolder {
    public final AppDatabase config;

    public ConfigHolder(AppDatabase config) {
        this.config = config;
    }
}
