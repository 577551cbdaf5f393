/*
 * Bridges a bound speed test service to a single TaskController listener. initialize must run
 * first: it makes this object the connection's listener and binds. start then asks the bound
 * service to run a test against the server flag from preferences, returning false only on a
 * RemoteException. Progress and results from the connection pass on to the listener, and shutdown
 * detaches and unbinds.
 */
package app.sdk.speedtest

import android.content.Context
import android.os.RemoteException
import app.preferences.AppPreferences
import app.service.SpeedTestConnection
import app.speedtest.ipc.SpeedTestResult
import app.util2.logError
import d.c.a.n.speedtest.TestState

class SpeedTestPresenter constructor(private val preferencesManager: AppPreferences) : TaskController, SpeedTestConnection.SpeedTestListener {
    private val speedTestService = SpeedTestConnection()
    private var listener: TaskController.Listener? = null


    override fun shutdown(context: Context) {
        speedTestService.listener = null

        // Unbinding only when bound, then clearing the flag, means a second shutdown does not
        // unbind again.
        if (speedTestService.bound) {
            context.unbindService(speedTestService)
            speedTestService.bound = false
        }
    }


    override fun onProgress(progress: Int) {
        listener?.onProgress(progress)
    }

    override fun onResult(status: TestState, result: SpeedTestResult) {
        "onNewValue() called with: status = [$status], result = [$result]"

        listener?.onNewValue2(status, result)
    }

    override fun onError(errorCode: Int) {
        listener?.onStart()
    }

    override fun addListener(listener: TaskController.Listener?) {
        // Replaces any earlier listener; passing null stops forwarding.
        this.listener = listener
    }

    override fun start(): Boolean {
        val server = preferencesManager.getServerFlag()

        try {
            speedTestService.service?.startTest(server, speedTestService.speedTestCallback)
        } catch (e: RemoteException) {
            logError("CurrentSpeedTestService", e)
            return false
        }

        return true
    }

    override fun initialize(context: Context) {
        speedTestService.listener = this
        speedTestService.bind(context)
    }
}
