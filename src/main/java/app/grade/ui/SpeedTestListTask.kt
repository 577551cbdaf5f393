package app.grade.ui

import android.os.AsyncTask
import app.speedtest.database.ChoiceRecordDao
import app.speedtest2.SpeedTestResult
import java.lang.ref.WeakReference

class SpeedTestListTask(
        speedTestDao: ChoiceRecordDao,
        callback: ResultsCallback?,
        private val sinceMillis: Long
) : AsyncTask<Void, Void, List<SpeedTestResult>?>() {
    
    /**
     * A weak reference lets the DAO be collected while the query runs (the result is then null).
     * The callback is held strongly: it is usually a lambda nothing else holds, so a weak
     * reference let the collector drop it before the results came.
     */
    private val daoRef = WeakReference(speedTestDao)
    private val callbackRef = callback
    
    override fun doInBackground(vararg params: Void?): List<SpeedTestResult>? {
        // Runs off the main thread; a null list means the DAO was collected, not that no rows
        // matched.
        return daoRef.get()?.getNewerThan(sinceMillis)
    }
    
    override fun onPostExecute(speedTestResults: List<SpeedTestResult>?) {
        callbackRef?.onResults(speedTestResults)
    }
    
}
