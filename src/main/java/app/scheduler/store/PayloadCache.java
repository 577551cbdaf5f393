package app.scheduler.store;

import java.util.HashMap;
import java.util.List;

import app.talravan.result.TaskProgress;
import app.storage.TaskEventStore;

/**
 * Event lists per job id, with every map access locked; the returned list is the stored instance,
 * not a copy.
 */
public final class PayloadCache implements TaskEventStore {

    public final HashMap<Long, List<TaskProgress>> cache = new HashMap();

    @Override
    public List<TaskProgress> getEvents(long j) {
        List<TaskProgress> list;
        synchronized (cache) {
            list = cache.get(Long.valueOf(j));
        }
        return list;
    }

    @Override
    public void putEvents(long j, List<TaskProgress> list) {
        synchronized (cache) {
            cache.put(Long.valueOf(j), list);
        }
    }

    @Override
    public void deleteEvents(long j) {
        synchronized (cache) {
            cache.remove(Long.valueOf(j));
        }
    }

}
