/*
 * Declares settings access: keyed TaskItemConfig lookup, state, config and session models, an
 * enabled flag, lifecycle calls such as reset, flush and commit, and long values stored under
 * string keys.
 */
package app.storage;

import app.config.model.BackgroundConfig;
import app.config.model.Config;
import app.config.model.MeasurementConfig;
import app.config.model.Result;
import app.config.model.TaskItemConfig;

public interface SettingsStore {
    boolean hasKey(String s);

    TaskItemConfig getValue(String s);

    MeasurementConfig getState();

    BackgroundConfig getConfig();

    Config getSession();

    void setListener(Result.Success listener);

    void setEnabled(boolean value);

    boolean isEnabled();

    boolean isReady();

    void release();

    void reset();

    void flush();

    void commit();

    void putLong(String key, long value);

    long getLong(String key);
}
