/*
 * Declares lookup of Android JobParameters by a long id.
 */
package app.storage;

import android.app.job.JobParameters;

public interface JobParamsProvider {
    JobParameters getJobParameters(long id);
}
