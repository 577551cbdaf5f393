/*
 * Declares a single source for the current list of TaskInfo values.
 */
package app.storage;

import app.config.model.TaskInfo;

import java.util.List;

public interface JobListProvider {
    List<TaskInfo> getJobs();
}
