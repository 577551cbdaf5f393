package app.config.model

import app.jobs.JobResultCallback

/**
 * Both the endpoint and the result callbacks may be null.
 */
data class UploadJobData(
    val dataEndpoint: String?,
    val jobResults: List<JobResultCallback>?
)
