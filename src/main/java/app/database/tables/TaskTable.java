/*
 * Maps task records to a table whose name is given to the constructor, so one class can serve
 * tables of different names. getIdColumn returns the create statement, toContentValues flattens a
 * TaskTableRow into twenty-five columns, and fromCursor rebuilds the row, defaulting null strings
 * to empty and turning the schedule_type text back into a ScheduleType. The three methods must
 * agree on column names, and schedule_type is written with name() and read with
 * ScheduleType.Companion.fromValue.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import app.job.backoff.ScheduleType;
import app.storage.rows.TaskTableRow;
import model.QueryHelper;

public final class TaskTable extends QueryHelper<TaskTableRow> {

    /**
     * Fixed per instance and used both as the table name for queries and inside the create
     * statement.
     */
    public final String tableName;

    public TaskTable(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getIdColumn() {
        StringBuilder createTableQuery = new StringBuilder("create table if not exists ");
        // The name is appended unquoted, so it must be a valid SQL identifier.
        createTableQuery.append(tableName).append(' ');
        createTableQuery.append("(id INTEGER PRIMARY KEY, ");
        createTableQuery.append("name TEXT NOT NULL, ");
        // Triggers and jobs are stored as single TEXT values; only name, execute_triggers,
        // interruption_triggers and jobs are NOT NULL.
        createTableQuery.append("data_endpoint TEXT, ").append("execute_triggers TEXT NOT NULL, ").append("interruption_triggers TEXT NOT NULL, ").append("initial_delay INTEGER, ");
        createTableQuery.append("repeat_period INTEGER, ").append("repeat_count INTEGER, ").append("jobs TEXT NOT NULL, ").append("starting_execute_time INTEGER, ");
        // Boolean flags use INTEGER columns because SQLite has no boolean type; fromCursor reads
        // them back with getBoolean.
        createTableQuery.append("last_successful_execute_time INTEGER, ").append("schedule_time INTEGER, ").append("current_execute_count INTEGER, ").append("backoff_enabled INTEGER, ");
        createTableQuery.append("reschedule_for_triggers INTEGER, ").append("manual_execution INTEGER, ");
        createTableQuery.append("consent_required INTEGER, ").append("state TEXT, ");
        // The columns that toContentValues and fromCursor also use close the list.
        createTableQuery.append("added_time INTEGER, schedule_type TEXT, is_scheduled_in_pipeline INTEGER, is_network_intensive INTEGER, ")
                .append("reschedule_on_fail_from_this_task_onwards TEXT, spacing_delay_in_millis INTEGER, use_cross_task_delay INTEGER);");
        return createTableQuery.toString();
    }

    @Override
    public TaskTableRow fromCursor(Cursor cursor) {
        // Columns are read by name, so their order here need not match the schema; the constructor
        // below takes them in its own order.
        long id = getLong("id", cursor);
        String taskName = getString("name", cursor);
        String executeTriggers = getString("execute_triggers", cursor);
        String interruptionTriggers = getString("interruption_triggers", cursor);
        long initialDelay = getLong("initial_delay", cursor);
        long repeatPeriod = getLong("repeat_period", cursor);
        int repeatCount = getInt("repeat_count", cursor);
        String jobs = getString("jobs", cursor);
        long startingExecuteTime = getLong("starting_execute_time", cursor);
        long lastSuccessfulExecuteTime = getLong("last_successful_execute_time", cursor);
        long scheduledExecuteTime = getLong("schedule_time", cursor);
        int currentExecuteCount = getInt("current_execute_count", cursor);
        boolean backOffEnabled = getBoolean("backoff_enabled", cursor);
        boolean rescheduleForTriggers = getBoolean("reschedule_for_triggers", cursor);
        boolean manualExecution = getBoolean("manual_execution", cursor);
        boolean consentRequired = getBoolean("consent_required", cursor);
        String dataEndpoint = getString("data_endpoint", cursor);
        String state = getString("state", cursor);
        long timeAdded = getLong("added_time", cursor);
        boolean isScheduledInPipeline = getBoolean("is_scheduled_in_pipeline", cursor);
        boolean isNetworkIntensive = getBoolean("is_network_intensive", cursor);
        String rescheduleFailedTasks = getString("reschedule_on_fail_from_this_task_onwards", cursor);
        long spacingDelayInMillis = getLong("spacing_delay_in_millis", cursor);
        boolean useCrossTaskDelay = getBoolean("use_cross_task_delay", cursor);
        // schedule_type is not null-checked here, unlike the other strings; whatever fromValue
        // does with null decides the row's schedule type.
        String scheduleType = getString("schedule_type", cursor);

        // The constructor order differs from the read order: dataEndpoint follows taskName,
        // spacingDelayInMillis follows repeatPeriod, and scheduleType comes before timeAdded, so a
        // wrong position would silently swap values of the same type.
        return new TaskTableRow(id, taskName != null ? taskName : "", dataEndpoint != null ? dataEndpoint : "", executeTriggers != null ? executeTriggers : "",
                interruptionTriggers != null ? interruptionTriggers : "", initialDelay, repeatPeriod, spacingDelayInMillis, repeatCount, jobs != null ? jobs : "", ScheduleType.Companion.fromValue(scheduleType),
                timeAdded, startingExecuteTime, lastSuccessfulExecuteTime, scheduledExecuteTime, currentExecuteCount, state != null ? state : "",
                backOffEnabled, rescheduleForTriggers, manualExecution, consentRequired, isScheduledInPipeline, isNetworkIntensive,
                rescheduleFailedTasks != null ? rescheduleFailedTasks : "", useCrossTaskDelay);
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ContentValues toContentValues(TaskTableRow obj) {
        TaskTableRow taskData = obj;
        ContentValues values = new ContentValues();
        // Every field is written, including id, so an update with this map overwrites all
        // twenty-five columns.
        values.put("id", taskData.id);
        values.put("name", taskData.name);
        values.put("execute_triggers", taskData.executeTriggers);
        values.put("interruption_triggers", taskData.interruptionTriggers);
        values.put("initial_delay", taskData.initialDelay);
        values.put("repeat_period", taskData.repeatPeriod);
        values.put("repeat_count", taskData.repeatCount);
        values.put("jobs", taskData.jobs);
        values.put("starting_execute_time", taskData.startingExecuteTime);
        values.put("last_successful_execute_time", taskData.lastSuccessfulExecuteTime);
        values.put("schedule_time", taskData.scheduleTime);
        values.put("current_execute_count", taskData.currentExecuteCount);
        values.put("backoff_enabled", taskData.backoffEnabled);
        values.put("reschedule_for_triggers", taskData.rescheduleForTriggers);
        values.put("manual_execution", taskData.manualExecution);
        values.put("consent_required", taskData.consentRequired);
        values.put("data_endpoint", taskData.dataEndpoint);
        values.put("state", taskData.state);
        // Field and column names differ here and below: timeAdded goes to added_time and
        // spacingDelay to spacing_delay_in_millis.
        values.put("added_time", taskData.timeAdded);
        // name() stores the enum constant's name as text and throws NullPointerException if
        // scheduleType is null.
        values.put("schedule_type", taskData.scheduleType.name());
        values.put("is_scheduled_in_pipeline", taskData.isScheduledInPipeline);
        values.put("is_network_intensive", taskData.isNetworkIntensive);
        values.put("reschedule_on_fail_from_this_task_onwards", taskData.rescheduleOnFailFromThisTaskOnwards);
        values.put("spacing_delay_in_millis", taskData.spacingDelay);
        values.put("use_cross_task_delay", taskData.useCrossTaskDelay);
        return values;
    }
}
