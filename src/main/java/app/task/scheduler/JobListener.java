/*
 * Callbacks for a task starting, finishing or being retried, with the next retry count and a delay
 * flag.
 */
package app.task.scheduler;

/**
 * 任务调度 - 任务启动&完成 监听接口
 * 给与开始任务&完成任务一个回调接口
 */
public interface JobListener {

  void onJobStarted(Task task);

  void onJobFinished(Task task);

  void onJobRetry(Task task, int nextRetryCount, boolean withDelay);
}
