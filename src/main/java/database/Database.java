package database;

import android.content.ContentValues;

import model.QueryHelper;

import java.util.List;

/**
 * Every operation is scoped by a QueryHelper, whose type parameter fixes the row type returned by
 * findById and query.
 */
public interface Database {
    public int count(QueryHelper<?> helper);

    /**
     * Insert into the database
     */
    public long insert(QueryHelper<?> helper, ContentValues contentValues);

    public <T> T findById(QueryHelper<T> helper, long id);

    public long updateById(QueryHelper<?> helper, ContentValues contentValues, long id);

    public int deleteById(QueryHelper<?> helper, long id);

    /**
     * Removes rows for each id in the list and returns an int result, unlike insert and
     * updateById, which return long.
     */
    public int deleteByIds(QueryHelper<?> helper, List<Long> ids);

    public int deleteAll(QueryHelper<?> helper);

    public int deleteWhere(QueryHelper<?> helper, String where,
                           List<String> params);

    public <T> List<T> query(QueryHelper<T> helper, List<String> fields,
                             List<String> query);

    public List<String> queryStrings(QueryHelper<?> helper, String column);

    /**
     * Distinct values of column (read as ids) over the rows whose columns match values.
     */
    public List<Long> queryIds(QueryHelper<?> helper, String column,
                               List<String> columns, List<String> values);

    /**
     * Creates the helper's table if the backend owns its schema; a ContentResolver-backed source
     * leaves this to its provider.
     */
    public default void createTable(QueryHelper<?> helper) {
    }

}
