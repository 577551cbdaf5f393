package task;

import android.os.RemoteException;

/**
 * Receives timeout, progress, completion, failure and cancellation events of a task.
 */

public interface Broadcaster<Result extends JobResultCallback> {

    /**
     * Only onTimeout declares RemoteException, so the other callbacks cannot throw checked
     * exceptions.
     */
    void onTimeout(String taskId) throws RemoteException;

    void onProgress(String taskId, String tag, String message);

    void onComplete(String taskId, Result result);

    void onFailure(String taskId, String message, Result result);

    void onCancelled(String taskId, String message, Result result);
}
