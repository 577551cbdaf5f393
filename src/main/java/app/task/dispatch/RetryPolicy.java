/*
 * Converts values through mappers taken from the shared AppDatabase. A power event becomes a list
 * of triggers, and a task's log entries are remapped into a copy of the task stamped with the
 * current time.
 */
package app.task.dispatch;

import d.c.b.d.trigger.PowerEventType;

import app.core.AppDatabase;
import app.job.trigger.Trigger;
import app.task.scheduler.Task;
import task.LogEntry;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class RetryPolicy {

    public List<Trigger> findResults(PowerEventType entity) {
        final Trigger result = components.triggerMapper()
                .map(entity);

        // A null mapping yields an empty list and any other result a one-element list, so callers
        // never receive null.
        if (result == null) {
            return CollectionsKt.emptyList();
        }

        return CollectionsKt.arrayListOf(result);
    }

    /**
     * @param snapshot Instance of {@link Task}.
     * @return Copy of the task stamped with the current time and holding the mapped log entries.
     */
    public final Task filterEntries(Task snapshot) {
        final long now = System.currentTimeMillis();

        final List<LogEntry> entries = new ArrayList<>();
        for (LogEntry entry : snapshot.logEntries) {
            final LogEntry mapped = components.logEntryMapper()
                    .map(entry.getDescription());
            // Entries whose description maps to null are dropped. For example, three entries with
            // one unmapped description give a copy holding two entries.
            if (mapped != null) {
                entries.add(mapped);
            }
        }

        return snapshot.withIdAndEntries(now, entries);
    }

    private final AppDatabase components;

    public RetryPolicy(AppDatabase components) {
        this.components = components;
    }
}
