/*
 * Immutable snapshot of one task's stored settings and progress, exposed to Java as plain fields
 * through @JvmField.
 */
package app.storage.rows

import app.job.backoff.ScheduleType

/**
 * Times and delays are Longs, counts are Ints and flags are Booleans. Name, endpoint, triggers,
 * jobs, state and rescheduleOnFailFromThisTaskOnwards are nullable strings, and scheduleType may
 * be null. Data class equality compares all twenty-five properties.
 */
data class TaskTableRow(
        @JvmField val id: Long,
        @JvmField val name: String?,
        @JvmField val dataEndpoint: String?,
        @JvmField val executeTriggers: String?,
        @JvmField val interruptionTriggers: String?,
        @JvmField val initialDelay: Long,
        @JvmField val repeatPeriod: Long,
        @JvmField val spacingDelay: Long,
        @JvmField val repeatCount: Int,
        @JvmField val jobs: String?,
        @JvmField val scheduleType: ScheduleType?,
        @JvmField val timeAdded: Long,
        @JvmField val startingExecuteTime: Long,
        @JvmField val lastSuccessfulExecuteTime: Long,
        @JvmField val scheduleTime: Long,
        @JvmField val currentExecuteCount: Int,
        @JvmField val state: String?,
        @JvmField val backoffEnabled: Boolean,
        @JvmField val rescheduleForTriggers: Boolean,
        @JvmField val manualExecution: Boolean,
        @JvmField val consentRequired: Boolean,
        @JvmField val isScheduledInPipeline: Boolean,
        @JvmField val isNetworkIntensive: Boolean,
        @JvmField val rescheduleOnFailFromThisTaskOnwards: String?,
        @JvmField val useCrossTaskDelay: Boolean)
