package task;

/**
 * Generic task listener that is notified when the status of the task changes.
 * Implement this interface to monitor the progress of a task.
 */

public interface TaskListener {

    void onStart(String message);

    /**
     * Both success and failure carry a message together with the job result callback.
     */
    void onSuccess(String message, JobResultCallback result);

    void onFailure(String message, JobResultCallback result);

    void onStop(String message);

    void onMessage(String message, String status);
}
