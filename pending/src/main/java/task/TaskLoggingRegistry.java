package task;

import app.broadcast.BroadcastChannel;

/**
 * Wraps one BroadcastChannel, fixed at construction through a final field.
 */
public final class TaskLoggingRegistry {
    public final BroadcastChannel task;

    public TaskLoggingRegistry(BroadcastChannel channel) {
        this.task = channel;
    }
}
