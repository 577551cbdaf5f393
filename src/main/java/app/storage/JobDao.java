/*
 * Declares Task persistence: listing all or pending tasks, inserting, updating, upserting,
 * refreshing and deleting tasks, finding one by name, and reading per-task times, priority, status
 * and retry count.
 */
package app.storage;

import app.job.trigger.Trigger;
import app.task.scheduler.Task;

import java.util.List;

public interface JobDao {
    List<Task> getAll();

    long getNextRunTime(Task task);

    long upsert(Task task);

    long insert(Task task);

    Task update(Task task);

    long getLastRunTime();

    boolean delete(Task task);

    Task findByName(String s);

    void deleteById(long id);

    List<Task> getPending();

    int getCountFor(Trigger trigger);

    Task refresh(Task task);

    int getPriority(Task task);

    boolean contains(Task task);

    int getRetryCount(Task task);

    int count();

    int getStatus(Task task);
}
