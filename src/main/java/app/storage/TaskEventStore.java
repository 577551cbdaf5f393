/*
 * Declares get, put and delete of TaskProgress lists keyed by a long id.
 */
package app.storage;

import app.talravan.result.TaskProgress;

import java.util.List;

public interface TaskEventStore {
    List<TaskProgress> getEvents(long id);

    void putEvents(long id, List<TaskProgress> events);

    void deleteEvents(long id);
}
