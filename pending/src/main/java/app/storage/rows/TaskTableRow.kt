package app.storage.rows

import app.job.backoff.ScheduleType

data class TaskTableRow(
        val id: Long,
        val name: String?,
        val dataEndpoint: String?,
        val executeTriggers: String?,
        val interruptionTriggers: String?,
        val initialDelay: Long,
        val repeatPeriod: Long,
        val spacingDelay: Long,
        val repeatCount: Int,
        val jobs: String?,
        val scheduleType: ScheduleType?,
        val timeAdded: Long,
        val startingExecuteTime: Long,
        val lastSuccessfulExecuteTime: Long,
        val scheduleTime: Long,
        val currentExecuteCount: Int,
        val state: String?,
        val backoffEnabled: Boolean,
        val rescheduleForTriggers: Boolean,
        val manualExecution: Boolean,
        val consentRequired: Boolean,
        val isScheduledInPipeline: Boolean,
        val isNetworkIntensive: Boolean,
        val rescheduleOnFailFromThisTaskOnwards: String?,
        val useCrossTaskDelay: Boolean)
