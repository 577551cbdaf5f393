/*
 * Bundles the periodic job service, the job's tag, the platform JobService and its JobParameters.
 * ScreenWaitTask uses the tag to dispatch events and the rest to report the job finished.
 */
package app.jobs2;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

public class JobContext implements JobToken {
    public final PeriodicJobService service;
    public final String tag;
    public final JobService jobService;
    public final JobParameters params;

    public JobContext(PeriodicJobService service, String tag, JobService jobService, JobParameters params) {
        this.service = service;
        this.tag = tag;
        this.jobService = jobService;
        this.params = params;
    }
}
