/*
 * Maps usage statistics between ResultEvent and the task stats table row, mapping null to null
 * both ways. The daily consumption and the six data usage totals are longs stored as decimal
 * strings, written with String.valueOf and read back with Long.parseLong. The task name, network
 * type values and execution counts are copied as they are.
 */
package app.data.mapping.entity;

import serialization.Converter;
import app.storage.rows.TaskStatsTableRow;
import sdk.event.ResultEvent;

public final class UsageStatsMapper implements Converter {
    @Override
    public Object convertBack(Object obj) {
        ResultEvent usageStats = (ResultEvent) obj;
        if (usageStats == null) {
            return null;
        }
        // Each new row gets id -1; ResultEvent has no id, so convert leaves the row's id unread.
        return new TaskStatsTableRow(-1L, usageStats.taskName, usageStats.networkType, usageStats.networkConnectionType, String.valueOf(usageStats.consumptionForDay), usageStats.foregroundExecutionCount, usageStats.backgroundExecutionCount, String.valueOf(usageStats.foregroundDataUsage), String.valueOf(usageStats.backgroundDataUsage), String.valueOf(usageStats.foregroundDownloadDataUsage), String.valueOf(usageStats.backgroundDownloadDataUsage), String.valueOf(usageStats.foregroundUploadDataUsage), String.valueOf(usageStats.backgroundUploadDataUsage));
    }

    @Override
    public Object convert(Object obj) {
        ResultEvent usageStats;
        TaskStatsTableRow row = (TaskStatsTableRow) obj;
        if (row == null) {
            usageStats = null;
        } else {
            String taskName = row.taskName;
            int networkType = row.networkType;
            int networkConnectionType = row.networkConnectionType;
            // Long.parseLong throws NumberFormatException for a column that is null, empty or not
            // a whole decimal number, and nothing here catches it. A value of 1500 stored as
            // "1500" comes back as exactly 1500.
            long consumptionForDay = Long.parseLong(row.consumptionForDay);
            int foregroundExecutionCount = row.foregroundExecutionCount;
            int backgroundExecutionCount = row.backgroundExecutionCount;
            long foregroundDataUsage = Long.parseLong(row.foregroundDataUsage);
            long backgroundDataUsage = Long.parseLong(row.backgroundDataUsage);
            long foregroundDownloadDataUsage = Long.parseLong(row.foregroundDownloadDataUsage);
            long backgroundDownloadDataUsage = Long.parseLong(row.backgroundDownloadDataUsage);
            long foregroundUploadDataUsage = Long.parseLong(row.foregroundUploadDataUsage);
            long backgroundUploadDataUsage = Long.parseLong(row.backgroundUploadDataUsage);
            usageStats = new ResultEvent(taskName, networkType, networkConnectionType, consumptionForDay, foregroundExecutionCount, backgroundExecutionCount, foregroundDataUsage, backgroundDataUsage, foregroundDownloadDataUsage, backgroundDownloadDataUsage, foregroundUploadDataUsage, backgroundUploadDataUsage);
        }
        return usageStats;
    }

}
