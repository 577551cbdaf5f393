package task;

import android.os.RemoteException;

/**
 * A listener interface for receiving notifications of progress on a task.
 */

public interface ProgressListener {

    /**
     * Callers must handle RemoteException, which this callback declares.
     */
    void onProgress(String displayName, long progress) throws RemoteException;
}
