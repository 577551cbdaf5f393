package app.scheduler.store;

import android.app.job.JobParameters;

import app.storage.JobParamsProvider;

import java.util.HashMap;

/**
 * Each parameter set is handed out once: reading removes it, so a second lookup for the same id
 * returns null.
 */
public final class JobParamsStore implements JobParamsProvider {

    public final HashMap<Long, JobParameters> params = new HashMap();

    @Override
    public JobParameters getJobParameters(long j) {
        return params.remove(Long.valueOf(j));
    }

}
