/*
 * Converts job_results rows to JobResultTableRow objects and back, and supplies the SQL that
 * creates the table through the typed QueryHelper overrides. Column names differ from field names
 * in places: task_id and task_name hold taskId and taskName, job_type holds type, and data holds
 * the extras string.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import app.storage.rows.JobResultTableRow;
import model.QueryHelper;

public final class JobResultsTable extends QueryHelper<JobResultTableRow> {

    public final String tableName = "job_results";

    @Override
    public JobResultTableRow fromCursor(Cursor cursor) {
        long id = getLong("id", cursor);
        long triggerId = getLong("task_id", cursor);
        String triggerName = getString("task_name", cursor);
        String type = getString("job_type", cursor);
        long timeInMillis = getLong("time_in_millis", cursor);
        String extras = getString("data", cursor);
        // Null text columns are replaced by empty strings; numeric columns are passed on as read.
        return new JobResultTableRow(id, triggerId, triggerName != null ? triggerName : "", type != null ? type : "", timeInMillis, extras != null ? extras : "");
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ContentValues toContentValues(JobResultTableRow obj) {
        JobResultTableRow jobResults = obj;
        ContentValues values = new ContentValues();
        values.put("id", jobResults.id);
        values.put("task_id", jobResults.taskId);
        values.put("task_name", jobResults.taskName);
        values.put("job_type", jobResults.type);
        values.put("time_in_millis", jobResults.timeInMillis);
        values.put("data", jobResults.data);
        return values;
    }

    @Override
    public String getIdColumn() {
        StringBuilder createTableQuery = new StringBuilder("create table if not exists job_results (");
        // Every column except id and time_in_millis is NOT NULL; id, as an INTEGER PRIMARY KEY, is
        // the SQLite rowid and is assigned by SQLite if an insert leaves it out.
        createTableQuery.append("id INTEGER PRIMARY KEY, ");
        createTableQuery.append("task_id INTEGER NOT NULL, ");
        createTableQuery.append("task_name TEXT NOT NULL, ");
        createTableQuery.append("job_type TEXT NOT NULL, ");
        createTableQuery.append("time_in_millis INTEGER, ");
        createTableQuery.append("data TEXT NOT NULL);");
        return createTableQuery.toString();
    }
}
