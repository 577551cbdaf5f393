/*
 * Records a consent change on the toggle and in the SDK state. Only when collection is enabled in
 * the config does it notify collection listeners, then either run the sorted tasks on grant or
 * reset the scheduler and stop power monitoring on withdrawal.
 */
package sdk.command

import app.core.AppDatabase
import app.task.dispatch.Command

data class SetCollectionConsentCommand(val serviceLocator: AppDatabase, val consentGiven: Boolean) : Command {

  override fun run() {
    serviceLocator.toggle().setEnabled(consentGiven)
    serviceLocator.sdkState().onConsentChanged()

    if (serviceLocator.appConfig().isCollectionEnabled) {
      serviceLocator.collectionListeners().forEach { it.beforeConsentChange() }
      if (consentGiven) {
        serviceLocator.collectionListeners().forEach { it.onConsentGranted() }
        serviceLocator.taskScheduler().runSortedTasks()
      } else {
        serviceLocator.taskScheduler().reset()
        serviceLocator.powerMonitor().stop()
      }
    }
  }
}
