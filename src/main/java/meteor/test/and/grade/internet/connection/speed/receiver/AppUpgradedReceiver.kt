/*
 * Starts an after-upgrade refresh when the app's own package is replaced, choosing the route by
 * whether the config store marks the app as in sample. The companion builds a filter for that
 * action and passes it with a new receiver to a ReceiverRegistrar task.
 */
package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.core.AppSdk
import app.routine.scheduler.RoutineServiceParams
import app.task.dispatch.ExecutionType
import app.task.dispatch.TaskDispatcher
import app.upgrade.ReceiverRegistrar
import app.util2.putEnum
import com.raltatia.datacollection.routines.RoutineService
import meteor.test.and.grade.internet.connection.speed.Application
import java.util.concurrent.Executors

class AppUpgradedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if ("android.intent.action.MY_PACKAGE_REPLACED" == intent.action) {
            // The SDK the switcher runs takes its own after-upgrade command.
            if (Application.getConfigStore().isInSample) {
                // Dispatches a fresh bundle tagged with the after-upgrade execution type.
                TaskDispatcher.dispatch(context, AppSdk.instance.getBundleFactory().create().apply {
                    putEnum(this, "EXECUTION_TYPE", ExecutionType.POKE_SDK_AFTER_UPGRADE)
                })
            } else {
                // Outside the sample, the routine service starts with a refresh action instead.
                RoutineService.start(context, RoutineServiceParams.Builder("ACTION_REFRESH_SDK_AFTER_UPDATE").build())
            }
        }
    }

    companion object {

        @JvmStatic
        fun register(context: Context) {
            val receiver = AppUpgradedReceiver()
            val filter = IntentFilter()
            filter.addAction("android.intent.action.MY_PACKAGE_REPLACED")
            // The task runs on a pool thread, so register returns without waiting for it.
            Executors.newCachedThreadPool().execute(ReceiverRegistrar(context, receiver, filter))
        }
    }
}
