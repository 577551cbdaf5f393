/*
 * Implements the Database operations by sending each call to a ContentProviderClient acquired for
 * the URI that UriBuilder derives from the QueryHelper. Filters are built as selection strings
 * with ? placeholders, and the values are passed separately as selection args in the same order.
 * runWithProvider wraps every call: it acquires the client, runs the block with the client as
 * receiver, and then closes or releases it depending on VersionInfo. Read methods turn cursor rows
 * into results through QueryHelper.fromCursor, getLong or getString, and queryIds and queryStrings
 * both go through queryDistinct. If no client can be acquired, the receiver is null, so counts and
 * row totals come back as 0 and lookups come back null or empty.
 */
package app.data.mapping

import android.annotation.SuppressLint
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.core.VersionInfo
import app.data.uri.UriBuilder
import database.Database
import model.QueryHelper
/**
 * Performs db operations via a ContentResolver.
 */
class ResolverDataSource(val resolver: ContentResolver,
                         private val uriBuilder: UriBuilder,
                         private val versionInfo: VersionInfo
) : Database {

    /**
     * Matches only on the id column and maps just the first row. The result is null when the
     * client is missing or no row matches.
     */
    override fun <T> findById(queryHelper: QueryHelper<T>, id: Long): T? {
        val uri = uriBuilder.uriFor(queryHelper)
        return runWithProvider(resolver, uri) {
            this?.query(uri, null, "id=?", arrayOf(id.toString()), null)
        }?.use { cursor ->
            if (!cursor.moveToFirst()) {
                null
            } else queryHelper.fromCursor(cursor)
        }

    }

    override fun deleteByIds(queryHelper: QueryHelper<*>, ids: List<Long>): Int {
        val uri = uriBuilder.uriFor(queryHelper)
        // Without this early return, buildInClause would receive size 0 and produce an empty
        // selection string.
        if (ids.isEmpty()) return 0
        val idStrings = ids.map { it.toString() }.toTypedArray()
        // For example, ids [4, 9] give "id=? OR id=?" with args ["4", "9"].
        val whereClause = buildInClause("id", idStrings.size)

        return runWithProvider(resolver, uri) {
            this?.delete(uri, whereClause, idStrings) ?: 0
        }

    }

    /**
     * Works like deleteByIds, but matches the column named by param against the given strings.
     */
    override fun deleteWhere(queryHelper: QueryHelper<*>, param: String, values: List<String>): Int {
        val uri = uriBuilder.uriFor(queryHelper)
        if (values.isEmpty()) return 0
        val whereValues = values.toTypedArray()
        val whereClause = buildInClause(param, whereValues.size)

        return runWithProvider(resolver, uri) {
            this?.delete(uri, whereClause, whereValues) ?: 0
        }

    }

    /**
     * Each entry in columns gets one placeholder, and values fill those placeholders in order, so
     * the two lists must line up. If either list is empty, the where clause is null and every row
     * is returned, ordered by id.
     */
    override fun <T> query(queryHelper: QueryHelper<T>, columns: List<String>, values: List<String>): List<T> {
        val list = mutableListOf<T>()
        val uri = uriBuilder.uriFor(queryHelper)
        val whereClause = buildWhereClause(columns, values)
        val selectArgs = values.toTypedArray()

        runWithProvider(resolver, uri) {
            this?.query(uri, null, whereClause, selectArgs, "id")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        list += queryHelper.fromCursor(cursor)
                    } while (cursor.moveToNext())
                }
            }
        }

        return list
    }


    override fun queryIds(queryHelper: QueryHelper<*>, param: String,
                          columns: List<String>, values: List<String>): List<Long> {
        val list = mutableListOf<Long>()
        // Each distinct value of param is read from the current row as a Long.
        queryDistinct(queryHelper, param, columns, values) { cursor ->
            list += queryHelper.getLong(param, cursor)
        }
        return list
    }


    override fun deleteAll(queryHelper: QueryHelper<*>): Int {
        val uri = uriBuilder.uriFor(queryHelper)
        val deleted = runWithProvider(resolver, uri) {
            this?.delete(uri, null, null) ?: 0
        }
        // onDeleteAll runs even when no client was acquired and nothing was deleted.
        queryHelper.onDeleteAll()
        return deleted
    }

    override fun deleteById(queryHelper: QueryHelper<*>, id: Long): Int =
        deleteByIds(queryHelper, listOf(id))

    override fun queryStrings(queryHelper: QueryHelper<*>, param: String): List<String> {
        val list = mutableListOf<String>()

        // Empty filters select distinct values across all rows, and null values are skipped.
        queryDistinct(queryHelper, param, emptyList(), emptyList()) { cursor ->
            queryHelper.getString(param, cursor)?.let { list.add(it) }
        }

        return list
    }

    override fun updateById(queryHelper: QueryHelper<*>, values: ContentValues, id: Long): Long {
        val uri = uriBuilder.uriFor(queryHelper)
        val idArgs = arrayOf(id.toString())
        return runWithProvider(resolver, uri) {
            // Returns the provider's affected-row count widened to Long.
            this?.update(uri, values, "id=?", idArgs)?.toLong() ?: 0L
        }
    }

    override fun insert(queryHelper: QueryHelper<*>, values: ContentValues): Long {
        val uri = uriBuilder.uriFor(queryHelper)
        runWithProvider(resolver, uri) {
            // The Uri returned by the provider's insert is not used.
            this?.insert(uri, values)
        }
        return 1 // what is the number of items we inserted??
    }

    override fun count(queryHelper: QueryHelper<*>): Int {
        val uri = uriBuilder.uriFor(queryHelper)
        val count = runWithProvider(resolver, uri) {
            // Only the id column is projected, and the count is taken from the cursor's row count
            // before use closes it.
            this?.query(uri, arrayOf("id"), null, null, null)?.use { cursor -> cursor.count } ?: 0
        }

        return count
    }

    /**
     * Create a where clause like: param=? OR param=? OR param=?
     */
    fun buildInClause(param: String, size: Int): String {
        // The loop would give the same string for a single element. For example, size 3 gives "p=?
        // OR p=? OR p=?".
        if (size == 1) return "$param=?"
        val args = StringBuilder()
        for (i in 0 until size) {
            args.append(param)
            args.append("=?")
            if (i < size - 1) {
                args.append(" OR ")
            }
        }
        return args.toString()
    }

    /**
     * Build a where clause based on the lists of columns and values. If the columns differ
     * they are joined with AND, if they are all the same column they are joined with OR.
     * Returns null if either list is empty.
     * */
    fun buildWhereClause(columns: List<String>, values: List<String>): String? {
        if (columns.isEmpty() || values.isEmpty()) return null

        // if we have at least two different columns use AND!
        val different = !columns.all { first -> first == columns.first() }

        val args = StringBuilder()
        columns.forEachIndexed { index, column ->
            args.append("$column = ?")
            if (index < columns.size - 1) {
                args.append(if (different) " AND " else " OR ")
            }
        }

        return args.toString()
    }

    /**
     * Runs the block with a content provider client for the uri and frees the client afterwards.
     */
    @SuppressLint("NewApi")
    fun <T> runWithProvider(resolver: ContentResolver, uri: Uri, run: ContentProviderClient?.() -> T): T {
        // The client is null when no provider matches the uri, and the block receives that null as
        // its receiver.
        val provider = resolver.acquireContentProviderClient(uri)
        val result = run(provider)
        // close() is only available from Nougat on, older versions use release()
        if (versionInfo.atLeastNougat) {
            provider?.close()
        } else {
            provider?.release()
        }
        return result
    }


    fun queryDistinct(queryHelper: QueryHelper<*>, param: String, columns: List<String>, values: List<String>, onRow: (Cursor) -> Unit): List<Long> {
        val list = mutableListOf<Long>()
        val uri = uriBuilder.uriFor(queryHelper)
        // The DISTINCT prefix on the single projected column asks for each value of param only
        // once. Rows are sorted by id.
        val selectDistinct = arrayOf("DISTINCT $param") // notice the distinct
        val whereClause = buildWhereClause(columns, values)
        val selectionArgs = values.toTypedArray()

        runWithProvider(resolver, uri) {
            this?.query(uri, selectDistinct, whereClause, selectionArgs, "id")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        // onRow does the reading of param from the current row.
                        onRow(cursor)
                    } while (cursor.moveToNext())
                }
            }
        }
        return list
    }

}
