package app.data.mapping

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import database.Database
import model.QueryHelper

/**
 * The task SDK's SQLite database. Each table is created from its helper's CREATE statement
 * (returned by getIdColumn) on first use; rows are keyed by their "id" column.
 */
class LocalDataSource(context: Context) : Database {

    private val helper = object : SQLiteOpenHelper(context, "raltatia_sdk.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {}

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private val created = HashSet<String>()

    @Synchronized
    private fun db(queryHelper: QueryHelper<*>): SQLiteDatabase {
        val db = helper.writableDatabase
        if (created.add(queryHelper.tableName)) {
            db.execSQL(queryHelper.idColumn)
        }
        return db
    }

    override fun count(helper: QueryHelper<*>): Int =
        android.database.DatabaseUtils.queryNumEntries(db(helper), helper.tableName).toInt()

    override fun insert(helper: QueryHelper<*>, contentValues: ContentValues): Long =
        db(helper).insertWithOnConflict(helper.tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)

    override fun <T> findById(helper: QueryHelper<T>, id: Long): T? =
        read(helper, "id=?", listOf(id.toString())).firstOrNull()

    override fun updateById(helper: QueryHelper<*>, contentValues: ContentValues, id: Long): Long =
        db(helper).update(helper.tableName, contentValues, "id=?", arrayOf(id.toString())).toLong()

    override fun deleteById(helper: QueryHelper<*>, id: Long): Int =
        db(helper).delete(helper.tableName, "id=?", arrayOf(id.toString()))

    override fun deleteByIds(helper: QueryHelper<*>, ids: List<Long>): Int =
        if (ids.isEmpty()) 0 else db(helper).delete(
            helper.tableName, "id IN (${ids.joinToString(",") { "?" }})", ids.map { it.toString() }.toTypedArray()
        )

    override fun deleteAll(helper: QueryHelper<*>): Int = db(helper).delete(helper.tableName, null, null)

    /** Deletes the rows whose column (where) holds one of the values. */
    override fun deleteWhere(helper: QueryHelper<*>, where: String, params: List<String>): Int =
        db(helper).delete(helper.tableName, where(listOf(where), params), params.toTypedArray())

    /**
     * Rows matching the columns: one column (or the same one repeated) matches any of the values;
     * several columns match their values pairwise. No columns give all rows.
     */
    override fun <T> query(helper: QueryHelper<T>, fields: List<String>?, query: List<String>?): List<T> {
        if (fields.isNullOrEmpty() || query.isNullOrEmpty()) return read(helper, null, null)
        return read(helper, where(fields, query), query)
    }

    override fun queryStrings(helper: QueryHelper<*>, column: String): List<String> {
        val result = ArrayList<String>()
        db(helper).query(true, helper.tableName, arrayOf(column), null, null, null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) result.add(cursor.getString(0))
        }
        return result
    }

    override fun queryIds(helper: QueryHelper<*>, column: String, columns: List<String>?, values: List<String>?): List<Long> {
        val result = ArrayList<Long>()
        val where = if (columns.isNullOrEmpty() || values.isNullOrEmpty()) null else where(columns, values)
        db(helper).query(true, helper.tableName, arrayOf(column), where, values?.toTypedArray(), null, null, null, null)
            .use { cursor ->
                while (cursor.moveToNext()) result.add(cursor.getLong(0))
            }
        return result
    }

    override fun createTable(helper: QueryHelper<*>) {
        db(helper)
    }

    private fun where(columns: List<String>, values: List<String>): String =
        if (columns.distinct().size == 1) "${columns[0]} IN (${values.joinToString(",") { "?" }})"
        else columns.joinToString(" AND ") { "$it=?" }

    private fun <T> read(helper: QueryHelper<T>, where: String?, params: List<String>?): List<T> {
        val result = ArrayList<T>()
        db(helper).query(helper.tableName, null, where, params?.toTypedArray(), null, null, null).use { cursor ->
            while (cursor.moveToNext()) result.add(helper.fromCursor(cursor))
        }
        return result
    }
}
