/*
 * Remote operations on jobs: enqueue, cancel, check, remove, and update a job's schedule or
 * triggers given as strings, several of them reporting through a result callback. Only checkJob
 * declares RemoteException.
 */
package app.task.scheduler;

import android.os.RemoteException;

import task.JobResultCallback;

public interface JobRemoteService {

  void enqueueJob(String jobId, String tag, Task message, String title);

  void cancelJob(String s, Task elementToDiscard, JobResultCallback resultCallback);

  void checkJob(String s, Task elementToDiscard) throws RemoteException;

  void removeJob(String jobId, Task task);

  void updateSchedule(String jobId, String schedule, JobResultCallback resultCallback, boolean pending);

  void updateTrigger(String jobId, String triggers, JobResultCallback resultCallback, boolean pending);
}
