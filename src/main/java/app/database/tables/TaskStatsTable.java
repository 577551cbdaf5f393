/*
 * Stores per-task usage statistics in the task_stats table: each TaskStatsTableRow holds a task
 * name, a network type and connection type, a consumption date, foreground and background
 * execution counts, and foreground and background total, download and upload usage kept as text.
 * fromCursor and toContentValues map the same thirteen columns in opposite directions, and
 * getIdColumn returns the create statement that defines them, so a new column must be added in all
 * three places.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import app.storage.rows.TaskStatsTableRow;
import model.QueryHelper;

public final class TaskStatsTable extends QueryHelper {

    public final String tableName = "task_stats";

    @Override
    public Object fromCursor(Cursor cursor) {
        // Numbers are read with getLong or getInt; every text column goes through a null check
        // below so the row gets empty strings instead of null.
        long id = getLong("id", cursor);
        String name = getString("task_name", cursor);
        int networkType = getInt("network_type", cursor);
        int networkConnectionType = getInt("network_connection_type", cursor);
        // consumption_date is text, not a timestamp, so the row keeps whatever date string was
        // written.
        String consumptionForDay = getString("consumption_date", cursor);
        int foregroundExecutionCount = getInt("foreground_execution_count", cursor);
        int backgroundExecutionCount = getInt("background_execution_count", cursor);
        // Usage amounts sit in TEXT columns and are read as strings, so fromCursor does no numeric
        // conversion on them.
        String foregroundDataUsage = getString("foreground_data_usage", cursor);
        String backgroundDataUsage = getString("background_data_usage", cursor);
        String foregroundDownloadUsage = getString("foreground_download_data_usage", cursor);
        String backgroundDownloadUsage = getString("background_download_data_usage", cursor);
        String foregroundUploadUsage = getString("foreground_upload_data_usage", cursor);
        String backgroundUploadUsage = getString("background_upload_data_usage", cursor);
        // The constructor takes the values in the schema's order: identity, network, date, counts,
        // then the usage pairs with foreground before background.
        return new TaskStatsTableRow(id, name != null ? name : "", networkType, networkConnectionType, consumptionForDay != null ? consumptionForDay : "",
                foregroundExecutionCount, backgroundExecutionCount,
                foregroundDataUsage != null ? foregroundDataUsage : "", backgroundDataUsage != null ? backgroundDataUsage : "",
                foregroundDownloadUsage != null ? foregroundDownloadUsage : "", backgroundDownloadUsage != null ? backgroundDownloadUsage : "",
                foregroundUploadUsage != null ? foregroundUploadUsage : "", backgroundUploadUsage != null ? backgroundUploadUsage : "");
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        TaskStatsTableRow taskStatsTableRow = (TaskStatsTableRow) obj;
        ContentValues values = new ContentValues();
        // id is written as well, so an insert with this map sets the key itself rather than
        // leaving it to AUTOINCREMENT.
        values.put("id", taskStatsTableRow.id);
        values.put("task_name", taskStatsTableRow.taskName);
        values.put("network_type", taskStatsTableRow.networkType);
        values.put("network_connection_type", taskStatsTableRow.networkConnectionType);
        values.put("consumption_date", taskStatsTableRow.consumptionForDay);
        values.put("foreground_execution_count", taskStatsTableRow.foregroundExecutionCount);
        values.put("background_execution_count", taskStatsTableRow.backgroundExecutionCount);
        values.put("foreground_data_usage", taskStatsTableRow.foregroundDataUsage);
        values.put("background_data_usage", taskStatsTableRow.backgroundDataUsage);
        values.put("foreground_download_data_usage", taskStatsTableRow.foregroundDownloadDataUsage);
        values.put("background_download_data_usage", taskStatsTableRow.backgroundDownloadDataUsage);
        values.put("foreground_upload_data_usage", taskStatsTableRow.foregroundUploadDataUsage);
        values.put("background_upload_data_usage", taskStatsTableRow.backgroundUploadDataUsage);
        return values;
    }

    @Override
    public String getIdColumn() {
        StringBuilder createTableQuery = new StringBuilder("create table if not exists task_stats (");
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows when it assigns new
        // ones.
        createTableQuery.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        createTableQuery.append("task_name TEXT NOT NULL, ");
        createTableQuery.append("network_type INTEGER, ");
        createTableQuery.append("network_connection_type INTEGER, ");
        createTableQuery.append("consumption_date TEXT NOT NULL, ");
        createTableQuery.append("foreground_execution_count INTEGER, ");
        createTableQuery.append("background_execution_count INTEGER, ");
        createTableQuery.append("foreground_data_usage TEXT NOT NULL, ");
        createTableQuery.append("background_data_usage TEXT NOT NULL, ");
        // The download and upload columns, unlike the total usage columns, allow NULL; fromCursor
        // turns a null into an empty string.
        createTableQuery.append("foreground_download_data_usage TEXT, ");
        createTableQuery.append("background_download_data_usage TEXT, ");
        createTableQuery.append("foreground_upload_data_usage TEXT, ");
        createTableQuery.append("background_upload_data_usage TEXT);");
        return createTableQuery.toString();
    }
}
