/*
 * Lists the commands TaskDispatcher routes, each with a fixed id. Bundles name the command by its
 * constant name, which is resolved with valueOf, so renaming a constant breaks existing senders.
 */
package app.task.dispatch;

public enum ExecutionType {
    INITIALISE_SDK(1),
    SCHEDULE_TASK(2),
    START_MONITORING(3),
    STOP_MONITORING(4),
    INITIALISE_TASKS(5),
    RESCHEDULE_TASKS(6),
    SET_CONSENT(7),
    ENABLE_SDK(8),
    DISABLE_SDK(9),
    SET_APP_VISIBLE(10),
    POKE_SDK_AFTER_UPGRADE(11),
    SDK_TASK_CONFIG(12);
    
    public final int id;

    public final int getId() {
        return this.id;
    }

    private ExecutionType(int i) {
        this.id = i;
    }
}
