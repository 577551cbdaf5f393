/*
 * Stores JobResultCallback records as JobResultTableRow rows with task_id and task_name columns,
 * converting both ways through entityMapper. insert, exists, getByIds and deleteTask lock on the
 * database object, while findIdsByName and getAllNames run unlocked. queryTasks supplies the
 * shared id-and-name lookup used by exists and deleteTask.
 */
package app.storage;

import database.Database;
import model.QueryHelper;
import app.storage.rows.JobResultTableRow;
import task.JobResultCallback;
import serialization.Converter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DbTaskRepository implements TaskRepository {
    public final Database database;
    public final Converter<JobResultTableRow, JobResultCallback> entityMapper;
    public final QueryHelper<JobResultTableRow> queryHelper;

    public DbTaskRepository(Database database,
                              Converter<JobResultTableRow, JobResultCallback> entityMapper,
                              QueryHelper<JobResultTableRow> queryHelper) {
        this.database = database;
        this.entityMapper = entityMapper;
        this.queryHelper = queryHelper;
    }

    @Override
    public long insert(JobResultCallback callback) {
        synchronized (database) {
            JobResultTableRow row = entityMapper.convertBack(callback);
            // A record the converter cannot map yields -1 instead of an insert.
            if (row == null) {
                return -1L;
            }
            return database.insert(queryHelper, queryHelper.toContentValues(row));
        }
    }

    @Override
    public List<Long> findIdsByName(String name) {
        // Returns the task_id column of every row whose task_name equals the given name.
        return database.queryIds(
                queryHelper,
                "task_id",
                CollectionsKt.listOf("task_name"),
                CollectionsKt.listOf(name)
        );
    }

    @Override
    public boolean exists(long id, String name) {
        synchronized (database) {
            List<JobResultTableRow> list = queryTasks(id, name);
            list.size();
            // True for one or more rows matching both id and name, unlike
            // DbReceiverRepository.exists, which needs exactly one.
            return !list.isEmpty();
        }
    }

    @Override
    public List<String> getAllNames() {
        return database.queryStrings(queryHelper, "task_name");
    }

    @Override
    public List<JobResultCallback> getByIds(List<Long> ids) {
        synchronized (database) {
            // One task_id column name is added per id, parallel to the values list below; e.g. ids
            // [4, 7] give columns [task_id, task_id] and values ["4", "7"].
            // collectionSizeOrDefault only presizes the lists.
            ArrayList<String> columns = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ids, 10));
            for (Long id : ids) {
                columns.add("task_id");
            }
            ArrayList<String> values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ids, 10));
            for (Long id : ids) {
                values.add(String.valueOf(id.longValue()));
            }
            List<JobResultTableRow> rows = database.query(queryHelper, columns, values);
            ArrayList<JobResultCallback> models = new ArrayList<>();
            // Rows the converter maps to null are skipped, so the result can be shorter than the
            // rows read.
            for (JobResultTableRow row : rows) {
                JobResultCallback model = entityMapper.convert(row);
                if (model != null) {
                    models.add(model);
                }
            }
            return models;
        }
    }

    @Override
    public void deleteTask(long id, String name) {
        synchronized (database) {
            List<JobResultTableRow> list = queryTasks(id, name);
            list.size();
            // Collects each matching row's own id field, not the task id argument, and deletes
            // them in one call; no match gives an empty id list.
            List<Long> list2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (JobResultTableRow row : list) {
                list2.add(row.id);
            }
            database.deleteByIds(queryHelper, list2);
        }
    }

    /**
     * Not locked itself; exists and deleteTask call it while holding the database lock. The id is
     * written as its decimal string to compare with task_id.
     */
    public final List<JobResultTableRow> queryTasks(long id, String name) {
        return database.query(
                queryHelper,
                CollectionsKt.listOf(new String[]{
                        "task_id",
                        "task_name" }),
                CollectionsKt.listOf(
                        new String[]{
                                String.valueOf(id),
                                name
                        }
                )
        );
    }
}
