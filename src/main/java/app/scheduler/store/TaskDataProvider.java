/*
 * Builds one job list from three tables in a fixed order: running tasks, then scheduled tasks,
 * then pending job results. Task rows go through taskMapper and are copied with their group label
 * replaced. Result rows go through pendingTaskMapper and keep what the mapper gives. Each group is
 * sorted on its own, so entries are ordered by group first and by executionTime within a group.
 */
package app.scheduler.store;

import database.Database;
import app.storage.rows.JobResultTableRow;
import app.storage.rows.TaskTableRow;
import model.QueryHelper;
import serialization.ConfigCache;
import app.config.model.TaskInfo;
import app.storage.JobListProvider;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class TaskDataProvider implements JobListProvider {
    public final Database database;
    public final ConfigCache<TaskTableRow, TaskInfo> taskMapper;
    public final ConfigCache<JobResultTableRow, TaskInfo> pendingTaskMapper;
    public final QueryHelper<TaskTableRow> runningTasks;
    public final QueryHelper<TaskTableRow> scheduledTasks;
    public final QueryHelper<JobResultTableRow> pendingTasks;

    @Override
    public List<TaskInfo> getJobs() {
        ArrayList<TaskInfo> allTasks = new ArrayList<>();

        // A null selection and null arguments are passed, so every row of the running-tasks table
        // is read.
        Iterable runningRows = database.query(this.runningTasks, null, null);
        ArrayList<TaskInfo> runningInfos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(runningRows, 10));
        for (TaskTableRow row : (Iterable<TaskTableRow>) runningRows) {
            runningInfos.add(this.taskMapper.convert(row));
        }
        ArrayList<TaskInfo> runningCopies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(runningInfos, 10));
        for (TaskInfo task : runningInfos) {
            // The copy keeps id, name, executionTime and runCount and sets the second field to
            // "currently_running_tasks", marking which group the entry came from.
            runningCopies.add(task.copy(task.id, "currently_running_tasks", task.name, task.executionTime, task.runCount));
        }
        // Running tasks are sorted earliest executionTime first before being appended.
        allTasks.addAll(CollectionsKt.sortedWith(runningCopies, new AscendingByValue<TaskInfo>()));

        Iterable scheduledRows = database.query(this.scheduledTasks, null, null);
        ArrayList<TaskInfo> scheduledInfos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(scheduledRows, 10));
        for (TaskTableRow row : (Iterable<TaskTableRow>) scheduledRows) {
            scheduledInfos.add(this.taskMapper.convert(row));
        }
        ArrayList<TaskInfo> scheduledCopies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(scheduledInfos, 10));
        for (TaskInfo task : scheduledInfos) {
            // Scheduled entries get the "scheduled_tasks" label the same way.
            scheduledCopies.add(task.copy(task.id, "scheduled_tasks", task.name, task.executionTime, task.runCount));
        }
        allTasks.addAll(CollectionsKt.sortedWith(scheduledCopies, new AscendingByValueSecond<TaskInfo>()));

        Iterable pendingRows = database.query(this.pendingTasks, null, null);
        ArrayList<TaskInfo> pendingInfos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pendingRows, 10));
        for (JobResultTableRow row : (Iterable<JobResultTableRow>) pendingRows) {
            pendingInfos.add(this.pendingTaskMapper.convert(row));
        }
        // Pending results are sorted latest first, unlike the two ascending task groups: times 5,
        // 9, 2 become 9, 5, 2.
        allTasks.addAll(CollectionsKt.sortedWith(pendingInfos, new DescendingByValue<TaskInfo>()));
        return allTasks;
    }

    public TaskDataProvider(@NotNull Database database, @NotNull ConfigCache<? super TaskTableRow, TaskInfo> taskMapper,
                            @NotNull ConfigCache<? super JobResultTableRow, TaskInfo> pendingTaskMapper,
                            @NotNull QueryHelper<TaskTableRow> runningTasks,
                            @NotNull QueryHelper<TaskTableRow> scheduledTasks,
                            @NotNull QueryHelper<JobResultTableRow> pendingTasks) {

        this.database = database;
        // Unchecked casts narrow the wildcard mapper types so that convert can be called with the
        // concrete row types.
        this.taskMapper = (ConfigCache<TaskTableRow, TaskInfo>)taskMapper;
        this.pendingTaskMapper = (ConfigCache<JobResultTableRow, TaskInfo>)pendingTaskMapper;
        this.runningTasks = runningTasks;
        this.scheduledTasks = scheduledTasks;
        this.pendingTasks = pendingTasks;
    }
}
