/*
 * Declares a Task collection checked by id, with add and clear.
 */
package app.storage;

import app.task.scheduler.Task;

public interface TaskQueue {
    void addEntry(Task task);

    boolean containsId(long id);

    void clear();
}
