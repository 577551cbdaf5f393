/*
 * Picks the Database backend: ResolverDataSource over the context's ContentResolver when
 * useProvider is set, otherwise LocalDataSource.
 */
package app.data.mapping

import app.core.AppDatabase
import database.Database
class SourceFactory(private val locator: AppDatabase, private val useProvider: Boolean) {

    fun createSource(): Database = if (useProvider) {
        ResolverDataSource(locator.context.contentResolver, locator.uriBuilder, locator.versionInfo)
    } else {
        LocalDataSource(locator)
    }

}
