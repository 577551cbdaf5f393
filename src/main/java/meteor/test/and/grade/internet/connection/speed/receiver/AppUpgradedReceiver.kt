package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.upgrade.ReceiverRegistrar
import java.util.concurrent.Executors

class AppUpgradedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Comparing the constant first means a null action just fails the check instead of
        // throwing.
        if ("android.intent.action.MY_PACKAGE_REPLACED" == intent.action) {
        }
    }

    companion object {

        @JvmStatic
        fun register(context: Context) {
            val receiver = AppUpgradedReceiver()
            val filter = IntentFilter()
            filter.addAction("android.intent.action.MY_PACKAGE_REPLACED")
            // Each call builds a fresh receiver, filter and cached thread pool, and hands all
            // three to ReplacedTask off the calling thread.
            Executors.newCachedThreadPool().execute(ReceiverRegistrar(context, receiver, filter))
        }
    }
}
