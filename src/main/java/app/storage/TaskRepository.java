/*
 * Declares JobResultCallback storage keyed by task id and name, implemented over the database by
 * DbTaskRepository.
 */
package app.storage;

import task.JobResultCallback;

import java.util.List;

public interface TaskRepository {
    long insert(JobResultCallback task);

    List<Long> findIdsByName(String taskName);

    boolean exists(long taskId, String name);

    List<String> getAllNames();

    List<JobResultCallback> getByIds(List<Long> ids);

    void deleteTask(long id, String name);
}
