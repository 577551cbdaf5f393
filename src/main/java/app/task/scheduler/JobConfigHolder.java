/*
 * Keeps a single AppDatabase reference in a final public field.
 */
package app.task.scheduler;

import app.core.AppDatabase;

/**
 * 任务配置类
 */
public final class JobConfigHolder {

  public final AppDatabase serviceRegistry;

  public JobConfigHolder(AppDatabase serviceRegistry) {
    this.serviceRegistry = serviceRegistry;
  }
}
