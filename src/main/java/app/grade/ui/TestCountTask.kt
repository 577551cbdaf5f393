/*
 * Fetches the total row count off the main thread and passes it to the callback's onTimestamp on
 * the main thread; a collected DAO yields null.
 */
package app.grade.ui

import android.os.AsyncTask
import app.speedtest.database.ChoiceRecordDao
import java.lang.ref.WeakReference

class TestCountTask(
        speedTestDao: ChoiceRecordDao,
        callback: TimeCallback?
) : AsyncTask<Void, Void, Long?>() {
    
    private val daoRef = WeakReference(speedTestDao)
    private val callbackRef = callback
    
    override fun doInBackground(vararg params: Void?): Long? {
        return daoRef.get()?.getCount()
    }
    
    override fun onPostExecute(count: Long?) {
        callbackRef?.onTimestamp(count)
    }
    
}
