/*
 * Runs the DAO's distinct-location count on a background thread and passes it to onLongValue on
 * the main thread; null comes through when the DAO was collected.
 */
package app.grade.ui

import android.os.AsyncTask
import app.speedtest.database.ChoiceRecordDao
import java.lang.ref.WeakReference

class PlaceCountTask(
        speedTestDao: ChoiceRecordDao,
        callback: LongValueCallback?
) : AsyncTask<Void, Void, Long?>() {
    
    private val daoRef = WeakReference(speedTestDao)
    private val callbackRef = callback
    
    override fun doInBackground(vararg params: Void?): Long? {
        // The number of distinct places (1/50 degree cells), shown as the place count.
        return daoRef.get()?.countDistinctLocations()
    }
    
    override fun onPostExecute(minId: Long?) {
        callbackRef?.onLongValue(minId)
    }
    
}
