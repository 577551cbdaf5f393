package app.grade.ui

import android.os.AsyncTask
import app.speedtest.database.ChoiceRecordDao
import app.speedtest2.SpeedTestResult
import java.lang.ref.WeakReference

class ResultByTypeTask(
        speedTestDao: ChoiceRecordDao,
        callback: ItemCallback?,
        private val type: ResultSort
) : AsyncTask<Void, Void, SpeedTestResult?>() {
    
    private val daoRef = WeakReference(speedTestDao)
    private val callbackRef = callback
    
    /**
     * The when must cover every ResultSort value; a null result means either no matching row or a
     * collected DAO.
     */
    override fun doInBackground(vararg params: Void?): SpeedTestResult? {
        return daoRef.get()?.run {
            when (type) {
                // BEST is the largest download + upload sum, WORST the smallest.
                ResultSort.BEST -> getFastest()
                ResultSort.WORST -> getSlowest()
                ResultSort.LATEST -> getLatest()
            }
        }
    }
    
    override fun onPostExecute(speedTestResult: SpeedTestResult?) {
        // Runs on the main thread. The callback is held strongly: it is usually a lambda nothing
        // else holds, so a weak reference let the collector drop it before the result came.
        callbackRef?.onItem(speedTestResult)
    }
    
}
