package task;

import kotlin.random.Random;

public abstract class LogEntry {

    /**
     * The tag passed in when the task starts
     */
    public String tag;

    /**
     * Reference to a listener interface that will be triggered when the task starts and stops
     */
    public TaskListener listener;

    /**
     * Whether the task was started as persistent
     */
    public boolean persistent;

    public final TaskMarker lock;

    /**
     * Represents the state of the current task. (See TaskState enum class)
     */
    public TaskState state;

    /**
     * The timestamp in milliseconds passed in when the task last started or stopped
     */
    public long timestamp;

    /**
     * A random id of the task, assigned on first access
     */
    public long id;

    /**
     * The name of the task, set when the task starts or stops
     */
    public String name;

    /**
     * A new entry starts READY, with id and timestamp at -1 and an empty tag. The name stays null
     * until start or stop sets it.
     */
    public LogEntry(TaskMarker lock) {
        this.lock = lock;
        this.state = TaskState.READY;
        this.id = -1;
        this.timestamp = -1;
        this.tag = "";
    }

    /**
     * Conditional initialization of the task id, using a random value on first access.
     *
     * @return the absolute value of a random long
     */
    public final long getId() {
        // -1 marks an unassigned id. The first call draws a random value, and later calls return
        // that same value.
        if (this.id == -1) {
            Random random = Random.Default;
            // Math.abs makes the id non-negative for every drawn value except Long.MIN_VALUE.
            long value = Math.abs(random.nextLong());
            this.id = value;
        }

        return this.id;
    }

    /**
     * Returns the friendly name of the task if present.
     *
     * @return name
     */
    public final String getNameOrDefault() {
        // Falls back to a fixed name while neither start nor stop has set one.
        return this.name != null ? this.name : "unknown_task_name";
    }

    /**
     * Creates a description representation of the task that is passed to the listener.
     *
     * @return a string containing a textual overview of the task
     */
    public abstract String getDescription();

    /** The job type name; the description names the job. */
    public String type() {
        return getDescription();
    }

    public String getTagName() {
        return getDescription();
    }

    /**
     * This method is called whenever the task starts.
     * It marks the task as started and notifies the listener.
     */
    public void start(long timestamp, String message, String tag, boolean persistent) {
        this.state = TaskState.STARTED;
        this.timestamp = timestamp;
        this.name = message;
        this.tag = tag;
        this.persistent = persistent;
        // The listener is optional, and getDescription is only called when one is set.
        if (listener != null) {
            this.listener.onStart(this.getDescription());
        }
    }

    /**
     * This method is called whenever the task stops.
     * It marks the task as stopped, notifies the listener and then removes the listener.
     */
    public void stop(long timestamp, String message) {
        this.timestamp = timestamp;
        this.name = message;
        this.state = TaskState.STOPPED;
        if (listener != null) {
            this.listener.onStop(this.getDescription());
        }
        // Cleared after onStop, so a later stop notifies nobody unless a new listener is assigned
        // first.
        this.listener = null;
    }

}
