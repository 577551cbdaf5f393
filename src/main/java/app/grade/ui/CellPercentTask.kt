package app.grade.ui

import android.os.AsyncTask
import app.speedtest.database.ChoiceRecordDao
import java.lang.ref.WeakReference

class CellPercentTask(
        speedTestDao: ChoiceRecordDao,
        callback: FloatCallback?
) : AsyncTask<Void, Void, Float>() {
    
    private val daoRef = WeakReference(speedTestDao)
    private val callbackRef = callback
    
    /**
     * The ratio is mobile-network rows over row count; for example 30 and 120 give 0.25. Zero rows or a
     * collected DAO give 0.0 instead of dividing by zero.
     */
    override fun doInBackground(vararg params: Void?): Float {
        val count = daoRef.get()?.getCount()
        val minId = daoRef.get()?.countWithConnectionTypeZero()
        return if (count != null && minId != null && count > 0) minId * 1.0f / count else 0.0f
    }
    
    override fun onPostExecute(value: Float) {
        callbackRef?.accept(value)
    }
    
}
