package app.grade.ui

import android.os.AsyncTask
import app.speedtest.database.ChoiceRecordDao
import app.grade.model.SpeedTestResult
import java.lang.ref.WeakReference

class ResultByTypeTask(
        speedTestDao: ChoiceRecordDao,
        callback: ItemCallback?,
        private val type: ResultSort
) : AsyncTask<Void, Void, SpeedTestResult?>() {
    
    private val daoRef = WeakReference(speedTestDao)
    private val callbackRef = WeakReference(callback)
    
    /**
     * The when must cover every ResultSort value; a null result means either no matching row or a
     * collected DAO.
     */
    override fun doInBackground(vararg params: Void?): SpeedTestResult? {
        return daoRef.get()?.run {
            when (type) {
                // BEST maps to findFirst and WORST to findLast, so the DAO's sort order defines
                // which is best.
                ResultSort.BEST -> findFirst()
                ResultSort.WORST -> findLast()
                ResultSort.NEWEST -> findNewest()
            }
        }
    }
    
    override fun onPostExecute(speedTestResult: SpeedTestResult?) {
        // Runs on the main thread; nothing is delivered if the callback has been collected.
        callbackRef.get()?.onItem(speedTestResult)
    }
    
}
