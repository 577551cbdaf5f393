/*
 * Changes JobScheduleData to and from an Android Bundle. convert always writes the job id, the
 * name and all six schedule fields. convertBack reads them back and uses the presence of
 * KEY_INITIAL_DELAY to decide whether the schedule was stored, so a Bundle made by convert comes
 * back with an explicit schedule, never JobSchedule.DEFAULT.
 */
package sdk.mapping

import android.os.Bundle
import serialization.Converter
import app.job.backoff.JobSchedule
import app.scheduling.data.JobScheduleData

class PipelineTaskBundleMapper : Converter<JobScheduleData, Bundle> {
    override fun convertBack(input: Bundle): JobScheduleData {
        with(input) {
            // Bundle.getLong returns 0 for a missing key, so a Bundle without an id gives job id
            // 0.
            val jobId = getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID")
            // A missing name becomes the empty string, so name is never null.
            val name = getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") ?: ""
            // Only this one key is checked; if another schedule key is missing, Bundle's default
            // of 0 is used for it.
            val schedule = if (input.containsKey(KEY_INITIAL_DELAY)) {
                JobSchedule(
                        initialDelay = getLong(KEY_INITIAL_DELAY),
                        repeatPeriod = getLong(KEY_REPEAT_PERIOD),
                        repeatCount = getInt(KEY_REPEAT_COUNT),
                        lastSuccessfulExecutionTime = getLong(KEY_LAST_SUCCESSFUL_EXECUTION_TIME),
                        scheduleExecutionTime = getLong(KEY_SCHEDULE_EXECUTION_TIME),
                        currentExecutionCount = getInt(KEY_CURRENT_EXECUTION_COUNT))
            } else {
                JobSchedule.DEFAULT
            }
            return JobScheduleData(jobId, name, schedule)
        }
    }

    override fun convert(input: JobScheduleData): Bundle {
        with(input) {
            val bundle = Bundle().apply {
                putLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", jobId)
                putString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK", name)
            }
            with(schedule) {
                bundle.putLong(KEY_INITIAL_DELAY, initialDelay)
                bundle.putLong(KEY_REPEAT_PERIOD, repeatPeriod)
                bundle.putInt(KEY_REPEAT_COUNT, repeatCount)
                bundle.putLong(KEY_LAST_SUCCESSFUL_EXECUTION_TIME, lastSuccessfulExecutionTime)
                bundle.putLong(KEY_SCHEDULE_EXECUTION_TIME, scheduleExecutionTime)
                bundle.putInt(KEY_CURRENT_EXECUTION_COUNT, currentExecutionCount)
            }
            return bundle
        }
    }

    /**
     * convert and convertBack must use the same strings, or values written by one come back as
     * defaults in the other.
     */
    companion object {
        const val KEY_INITIAL_DELAY = "key_initial_delay"
        const val KEY_REPEAT_PERIOD = "key_repeat_period"
        const val KEY_LAST_SUCCESSFUL_EXECUTION_TIME = "key_last_successful_execution_time"
        const val KEY_REPEAT_COUNT = "key_repeat_count"
        const val KEY_SCHEDULE_EXECUTION_TIME = "key_schedule_execution_time"
        const val KEY_CURRENT_EXECUTION_COUNT = "key_current_execution_count"
    }
}
