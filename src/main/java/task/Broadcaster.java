package task;

import android.os.RemoteException;

/**
 * Receives timeout, progress, completion, failure and cancellation events of a task.
 */

public interface Broadcaster<Result extends JobResultCallback> {
    /**
     * Only onStarted declares RemoteException, so the other callbacks cannot throw checked
     * exceptions.
     */
    void onStarted(String taskId) throws RemoteException;

    void onResult(String taskId, Result result);

    void onStateChanged(String taskId, String type, String state);

    void onFinished(String taskId, String type, Result result);

    void onProgress(String taskId, String type, Result result);
}
