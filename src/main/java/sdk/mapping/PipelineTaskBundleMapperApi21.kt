/*
 * Does the same Bundle mapping as PipelineTaskBundleMapper but is typed as Converter<Any, Any>, so
 * it casts its input at run time. It uses the same key strings, so a Bundle written by either
 * mapper can be read by the other. Passing the wrong type to either method throws
 * ClassCastException.
 */
package sdk.mapping

import android.annotation.TargetApi
import android.os.Bundle
import serialization.Converter
import app.job.backoff.JobSchedule
import app.scheduling.data.JobScheduleData

/**
 * TargetApi only tells lint to treat this class as API 21 code; it adds no check at run time.
 */
@TargetApi(21)
class PipelineTaskBundleMapperApi21 : Converter<Any, Any> {
    override fun convertBack(input: Any): Any {
        // The input must be a Bundle; anything else throws before any key is read.
        with(input as Bundle) {
            val jobId = getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID")
            val name = getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") ?: ""
            // As in the typed mapper, a Bundle without the initial-delay key gives
            // JobSchedule.DEFAULT, and other missing keys read as 0.
            val schedule = if(input.containsKey(KEY_INITIAL_DELAY)) {
                JobSchedule(
                        initialDelay = getLong(KEY_INITIAL_DELAY),
                        repeatPeriod = getLong(KEY_REPEAT_PERIOD),
                        lastSuccessfulExecutionTime = getLong(KEY_LAST_SUCCESSFUL_EXECUTION_TIME),
                        repeatCount = getInt(KEY_REPEAT_COUNT),
                        scheduleExecutionTime = getLong(KEY_SCHEDULE_EXECUTION_TIME),
                        currentExecutionCount = getInt(KEY_CURRENT_EXECUTION_COUNT)
                )
            } else {
                JobSchedule.DEFAULT
            }
            return JobScheduleData(jobId, name, schedule)
        }
    }

    override fun convert(input: Any): Any {
        // The input must be JobScheduleData; all six schedule fields are always written, so
        // convertBack never falls back to the default schedule for this output.
        with(input as JobScheduleData) {
            val bundle = Bundle().apply {
                putLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", jobId)
                putString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK", name)
            }
            with(schedule) {
                bundle.putLong(KEY_INITIAL_DELAY, initialDelay)
                bundle.putLong(KEY_REPEAT_PERIOD, repeatPeriod)
                bundle.putLong(KEY_LAST_SUCCESSFUL_EXECUTION_TIME, lastSuccessfulExecutionTime)
                bundle.putInt(KEY_REPEAT_COUNT, repeatCount)
                bundle.putLong(KEY_SCHEDULE_EXECUTION_TIME, scheduleExecutionTime)
                bundle.putInt(KEY_CURRENT_EXECUTION_COUNT, currentExecutionCount)
            }
            return bundle
        }
    }

    /**
     * Private here, so these strings must be kept the same as the public constants in
     * PipelineTaskBundleMapper.
     */
    companion object {
        private const val KEY_INITIAL_DELAY = "key_initial_delay"
        private const val KEY_REPEAT_PERIOD = "key_repeat_period"
        private const val KEY_LAST_SUCCESSFUL_EXECUTION_TIME = "key_last_successful_execution_time"
        private const val KEY_REPEAT_COUNT = "key_repeat_count"
        private const val KEY_SCHEDULE_EXECUTION_TIME = "key_schedule_execution_time"
        private const val KEY_CURRENT_EXECUTION_COUNT = "key_current_execution_count"

    }
}
