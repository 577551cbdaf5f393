/*
 * Converts the task list between model objects and a JSON array with one object per task, passing
 * each task's schedule through an injected ScheduleConfig converter. parseTask and serializeTask
 * handle one task using the same keys. fromJson and toJson apply them across the array in order
 * and return an empty array or list, after logging, when a JSONException occurs.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.ScheduleConfig
import app.config.model.TaskItemConfig
import app.core.logging.Logger
import app.util2.jsonArrayToStringList
import app.util2.toJsonArray
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Maps a list of [TaskItemConfig]s to a [JSONArray] and vice versa.
 */
class TaskListMapper(
    private val scheduleMapper: Converter<JSONObject, ScheduleConfig>,
    private val logger: Logger
) : Converter<JSONArray, List<TaskItemConfig>> {
    override fun toJson(obj: List<TaskItemConfig>) = try {
        // JSONArray.put returns the same array, so the fold appends each serialized task to one
        // array in list order.
        obj.fold(JSONArray(), { jsonArray, item ->
            jsonArray.put(serializeTask(item))
        })
    } catch (e: JSONException) {
        logger.logException(e)
        JSONArray()
    }

    override fun fromJson(json: JSONArray): List<TaskItemConfig> = try {
        val list = mutableListOf<TaskItemConfig>()
        // A non-object element, or any task missing jobs, schedule, name, execution_triggers or
        // interruption_triggers, throws. The catch then drops the whole list, not just that task.
        for (i in 0 until json.length()) {
            parseTask(json.getJSONObject(i))?.let(list::add)
        }
        list
    } catch (e: JSONException) {
        logger.logException(e)
        listOf()
    }

    // Tasks without any jobs are skipped
    fun parseTask(item: JSONObject): TaskItemConfig? {
        val jobs = jsonArrayToStringList(item.getJSONArray("jobs"))
        if (jobs.isEmpty()) return null
        // When absent, data_endpoint and reschedule_on_fail_from_this_task_onwards default to an
        // empty string and both flags default to false.
        return TaskItemConfig(
            jobs = jobs,
            schedule = item.getJSONObject("schedule").let(scheduleMapper::fromJson),
            name = item.getString("name"),
            dataEndpoint = item.optString("data_endpoint", ""),
            executionTriggers = jsonArrayToStringList(item.getJSONArray("execution_triggers")),
            interruptionTriggers = jsonArrayToStringList(item.getJSONArray("interruption_triggers")),
            isNetworkIntensive = item.optBoolean("is_network_intensive", false),
            useCrossTaskDelay = item.optBoolean("use_cross_task_delay", false),
            rescheduleOnFailFromThisTaskOnwards = item.optString("reschedule_on_fail_from_this_task_onwards", "")
        )
    }

    /**
     * Writes every key parseTask reads, so a task with at least one job parses back; a task with
     * an empty jobs list is still written but is skipped when read back.
     */
    fun serializeTask(task: TaskItemConfig) = JSONObject().apply {
        put("name", task.name)
        put("data_endpoint", task.dataEndpoint)
        put("schedule", scheduleMapper.toJson(task.schedule))
        put("jobs", task.jobs.toJsonArray())
        put("execution_triggers", task.executionTriggers.toJsonArray())
        put("interruption_triggers", task.interruptionTriggers.toJsonArray())
        put("is_network_intensive", task.isNetworkIntensive)
        put("use_cross_task_delay", task.useCrossTaskDelay)
        put("reschedule_on_fail_from_this_task_onwards", task.rescheduleOnFailFromThisTaskOnwards)
    }
}
