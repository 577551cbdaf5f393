package app.core

import android.util.Log
import app.core.logging.Logger

/**
 * Logger of the task SDK, writing to logcat under the tag "TaskSdk".
 */
class AndroidLogger : Logger {
    override fun log(message: String) {
        Log.i(TAG, message)
    }

    override fun logError(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    override fun logError(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }

    override fun logException(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    private companion object {
        const val TAG = "TaskSdk"
    }
}
