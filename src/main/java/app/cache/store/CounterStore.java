package app.cache.store;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of named integer counters, reached only through Holder.instance because the
 * constructor is private.
 */
public class CounterStore {

    public final Map<String, Integer> counts;

    private CounterStore() {
        // HashMap is not synchronized, so callers sharing the instance must coordinate their own
        // access.
        counts = new HashMap<>();
    }
    /** Counts a network request started on the given thread. */
    public synchronized void onRequestStart(Thread thread) {
        String key = thread.getName();
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }

    /** Counts the end of a network request started on the given thread. */
    public synchronized void onRequestEnd(Thread thread) {
        String key = thread.getName();
        Integer count = counts.get(key);
        counts.put(key, count == null || count <= 1 ? 0 : count - 1);
    }

    /**
     * The nested holder class defers creating the single instance until Holder is first used, and
     * class initialisation makes that creation happen once.
     */
    public static class Holder {
        public static final CounterStore instance = new CounterStore();
    }

}
