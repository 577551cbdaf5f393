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
     * Weak references let the DAO and callback be collected while the query runs; if either is
     * gone, the result is null or silently dropped.
     */
    private val daoRef = WeakReference(speedTestDao)
    private val callbackRef = WeakReference(callback)
    
    override fun doInBackground(vararg params: Void?): List<SpeedTestResult>? {
        // Runs off the main thread; a null list means the DAO was collected, not that no rows
        // matched.
        return daoRef.get()?.getNewerThan(sinceMillis)
    }
    
    override fun onPostExecute(speedTestResults: List<SpeedTestResult>?) {
        callbackRef.get()?.onResults(speedTestResults)
    }
    
}
