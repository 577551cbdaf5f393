/*
 * Pairs an optional data endpoint with an optional list of job result callbacks.
 */
package app.config.model

import task.JobResultCallback

data class UploadJobData(
    @JvmField val dataEndpoint: String?,
    @JvmField val jobResults: List<JobResultCallback>?
)
