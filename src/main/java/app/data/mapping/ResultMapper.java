/*
 * Turns a job result row into a TaskInfo keyed by its task id, labelled "result", with -1 where
 * EventMapper passes the execution count.
 */
package app.data.mapping;

import app.config.model.TaskInfo;
import serialization.ConfigCache;
import app.storage.rows.JobResultTableRow;

public final class ResultMapper implements ConfigCache<JobResultTableRow, TaskInfo> {
    @Override
    public TaskInfo convert(JobResultTableRow obj) {
        JobResultTableRow row = obj;
        return new TaskInfo(row.taskId, "result", row.taskName, row.timeInMillis, -1);
    }
}
