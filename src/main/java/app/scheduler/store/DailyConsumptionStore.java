/*
 * Keeps one data-usage row per task, network type, connection type and calendar day, fed by
 * onResult. Each result's timestamp is cut to local midnight and the matching row is looked up.
 * That row's counters and byte totals are then raised in place, or else a new row is built from
 * the result by the converter. After each write, the table is capped at 730 rows by deleting
 * surplus ids.
 */
package app.scheduler.store;

import android.content.ContentValues;

import sdk.event.ResultEvent;
import database.Database;
import app.storage.rows.TaskStatsTableRow;
import model.QueryHelper;
import serialization.Converter;
import app.storage.ResultCallback;
import app.util2.AppContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class DailyConsumptionStore implements ResultCallback {
    public Database database;
    public final Converter<TaskStatsTableRow, ResultEvent> consumptionMapper;
    public final QueryHelper<TaskStatsTableRow> consumptionTable;

    @Override
    public void onResult(@NotNull ResultEvent result) {
        long timestamp = result.consumptionForDay;
        // Truncate the timestamp to the start of its day
        GregorianCalendar date = new GregorianCalendar();
        date.setTime(new Date(timestamp));
        GregorianCalendar today = new GregorianCalendar();
        today.clear();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. After clear(), hour,
        // minute, second and millisecond stay zero in the default time zone, so 09:30 and 23:59 on
        // one day give the same value.
        today.set(1, date.get(1));
        today.set(2, date.get(2));
        today.set(5, date.get(5));
        long consumptionDate = today.getTimeInMillis();
        // Matches on all four key columns, passing every value as a string; only the first
        // matching row is used.
        TaskStatsTableRow row = (TaskStatsTableRow)CollectionsKt.firstOrNull(this.database.query(this.consumptionTable, CollectionsKt.listOf(new String[] {"task_name", "network_type", "network_connection_type", "consumption_date"}), CollectionsKt.listOf(new String[] {result.taskName, String.valueOf(result.networkType), String.valueOf(result.networkConnectionType), String.valueOf(consumptionDate)})));
        if (row != null) {
            int updateForegroundExecutions = row.foregroundExecutionCount;
            int updateBackgroundExecutions = row.backgroundExecutionCount;
            // Usage columns are stored as decimal strings. Each is parsed, the result's delta is
            // added, and the sum is written back as text: a stored "1000" plus 250 gives "1250".
            long updateForegroundDataUsage = Long.parseLong(row.foregroundDataUsage) + result.foregroundDataUsage;
            long updateBackgroundDataUsage = Long.parseLong(row.backgroundDataUsage) + result.backgroundDataUsage;
            long updateUploadForegroundDataUsage = Long.parseLong(row.foregroundUploadDataUsage) + result.foregroundUploadDataUsage;
            long updateUploadBackgroundDataUsage = Long.parseLong(row.backgroundUploadDataUsage) + result.backgroundUploadDataUsage;
            long updateDownloadForegroundDataUsage = Long.parseLong(row.foregroundDownloadDataUsage) + result.foregroundDownloadDataUsage;
            long updateDownloadBackgroundDataUsage = Long.parseLong(row.backgroundDownloadDataUsage) + result.backgroundDownloadDataUsage;
            String dateValue = String.valueOf(consumptionDate);
            // Exactly one counter rises per result: foreground when
            // result.foregroundExecutionCount is above zero, otherwise background. A count of 0
            // leaves foreground unchanged and adds 1 to background.
            int foregroundExecutions = result.foregroundExecutionCount > 0 ? updateForegroundExecutions + 1 : updateForegroundExecutions;
            int backgroundExecutions = result.foregroundExecutionCount > 0 ? updateBackgroundExecutions : updateBackgroundExecutions + 1;
            String foregroundDataUsage = String.valueOf(updateForegroundDataUsage);
            String backgroundDataUsage = String.valueOf(updateBackgroundDataUsage);
            String downloadForegroundDataUsage = String.valueOf(updateDownloadForegroundDataUsage);
            String downloadBackgroundDataUsage = String.valueOf(updateDownloadBackgroundDataUsage);
            String uploadForegroundDataUsage = String.valueOf(updateUploadForegroundDataUsage);
            String uploadBackgroundDataUsage = String.valueOf(updateUploadBackgroundDataUsage);
            // The id and key columns come from the stored row, so updateById rewrites that same
            // row.
            long id = row.id;
            String taskName = row.taskName;
            int networkType = row.networkType;
            int networkConnectionType = row.networkConnectionType;
            TaskStatsTableRow updated = new TaskStatsTableRow(id, taskName, networkType, networkConnectionType, dateValue, foregroundExecutions, backgroundExecutions, foregroundDataUsage, backgroundDataUsage, downloadForegroundDataUsage, downloadBackgroundDataUsage, uploadForegroundDataUsage, uploadBackgroundDataUsage);
            Database db = this.database;
            QueryHelper<TaskStatsTableRow> table = this.consumptionTable;
            db.updateById(table, table.toContentValues(updated), updated.id);
        } else {
            // With no row for this key, the converter builds one; a null from it means nothing is
            // inserted.
            TaskStatsTableRow rowToInsert = this.consumptionMapper.convertBack(result);
            if (rowToInsert != null) {
                ContentValues insertValues = this.consumptionTable.toContentValues(rowToInsert);
                // The date is overwritten with the truncated day so later lookups match it. The id
                // is removed so the insert carries no explicit id.
                insertValues.put("consumption_date", Long.valueOf(consumptionDate));
                insertValues.remove("id");
                this.database.insert(this.consumptionTable, insertValues);
            } else {
                String message = "Row to insert is null for " + result;
            }
        }

        // Keep at most 730 rows; the first ids beyond that are deleted
        Iterable storedRows = AppContext.query(this.database, this.consumptionTable);
        ArrayList<Long> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(storedRows, 10));
        for (TaskStatsTableRow storedRow : (Iterable<TaskStatsTableRow>) storedRows) {
            ids.add(Long.valueOf(storedRow.id));
        }

        // For example, 735 stored rows give an excess of 5, so the first 5 ids in query order are
        // deleted; 730 or fewer deletes nothing.
        int excess = ids.size() - 730;
        if (excess > 0) {
            List<Long> taskIdsToBeDeleted = CollectionsKt.take(ids, excess);
            this.database.deleteByIds(this.consumptionTable, taskIdsToBeDeleted);
        }

    }

    public DailyConsumptionStore(@NotNull Database database,
                                 @NotNull Converter<TaskStatsTableRow, ResultEvent> consumptionMapper,
                                 @NotNull QueryHelper<TaskStatsTableRow> consumptionTable) {
        this.database = database;
        this.consumptionMapper = consumptionMapper;
        this.consumptionTable = consumptionTable;
    }
}
