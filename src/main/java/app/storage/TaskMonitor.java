/*
 * Declares a source of the current LocationSettings, with a refresh call and listeners handed the
 * new value.
 */
package app.storage;

import app.config.model.LocationSettings;

public interface TaskMonitor {
    LocationSettings getTask();

    void addListener(TaskListener listener);

    void removeListener(TaskListener listener);

    void refresh();

    interface TaskListener {
        void onTaskChanged(LocationSettings task);
    }
}
