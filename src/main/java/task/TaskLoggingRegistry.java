/*
 * Keeps the broadcaster given at construction in two places: fixed in the task field, and in an
 * atomic reference that can later be swapped while task keeps the original.
 */
package task;

import app.broadcast.ResultBroadcaster;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskLoggingRegistry {
    public final ResultBroadcaster task;

    /** The broadcaster job events go to. */
    public final AtomicReference<ResultBroadcaster> broadcasterRef;

    public TaskLoggingRegistry(ResultBroadcaster channel) {
        this.task = channel;
        this.broadcasterRef = new AtomicReference<>(channel);
    }
}
