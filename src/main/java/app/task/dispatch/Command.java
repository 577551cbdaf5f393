package app.task.dispatch;

/**
 * A unit of work that takes no arguments and returns nothing.
 */
public interface Command
{
    /**
     * Executes the command.
     *
     */

    void run();
}
