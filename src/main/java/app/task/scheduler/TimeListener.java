package app.task.scheduler;

/**
 * 时间监听接口
 */
public interface TimeListener {

  /**
   * 时间过去
   * @param time 过去的时间
   */
  void onTimeElapsed(long time);
}
