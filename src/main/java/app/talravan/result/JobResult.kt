package app.talravan.result

import org.json.JSONObject
import serialization.ConfigCache
import task.JobResultCallback

/**
 * A job's result: the run it belongs to (job id, finish time, task name, job type, the task's tag,
 * its duration) and its own fields, which its device/report mapper turns into the keys sent.
 */
abstract class JobResult(
    @JvmField val id: Long,
    @JvmField val timestamp: Long,
    @JvmField val taskName: String?,
    @JvmField val jobType: String,
    @JvmField val description: String?,
    @JvmField val duration: Long
) : JobResultCallback() {

    /** The mapper of device/report that gives this result's keys. */
    protected abstract fun mapper(): ConfigCache<Any, Any>

    override fun populate(jsonObject: JSONObject) {
        jsonObject.put("JOB_ID", id)
        jsonObject.put("TASK_NAME", taskName)
        @Suppress("UNCHECKED_CAST")
        (mapper().convert(this) as Map<String, Any?>).forEach { (key, value) -> jsonObject.put(key, value) }
    }

    override fun getExtra(): String = description ?: ""

    override fun getCreatedAt(): Long = timestamp

    override fun getType(): String = jobType

    override fun toString(): String = value()
}
