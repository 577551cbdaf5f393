/*
 * A JobRequest whose constructor keeps nothing from its PeriodicJobService argument.
 */
package app.jobs2;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

public class JobSchedule implements JobRequest {
  public JobSchedule(PeriodicJobService jobRequest) {}
}
