/*
 * Turns a task table row into a TaskInfo, keeping its id, name, schedule time and execution count,
 * with an empty second argument.
 */
package app.data.mapping;

import app.config.model.TaskInfo;
import serialization.ConfigCache;
import app.storage.rows.TaskTableRow;

public final class EventMapper implements ConfigCache<TaskTableRow, TaskInfo> {
    @Override
    public TaskInfo convert(TaskTableRow obj) {
        TaskTableRow row = obj;
        return new TaskInfo(row.id, "", row.name, row.scheduleTime, row.currentExecuteCount);
    }
}
