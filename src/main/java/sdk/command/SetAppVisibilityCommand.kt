/*
 * Applies a visibility change to the listener registry. It sets isStopped from appVisible, then
 * sets isReady or isRunning and notifies every registered listener while holding the list's lock.
 */
package sdk.command

import app.core.AppDatabase
import app.task.dispatch.Command

data class SetAppVisibilityCommand(
  private val serviceLocator: AppDatabase,
  private val appVisible: Boolean
) : Command {

  override fun run() {
    serviceLocator.listenerRegistry().apply {
      isStopped = appVisible
      if (isStopped) {
        isReady = true
        synchronized(listeners) {
          listeners.forEach { it.onStopped() }
        }
      } else {
        isRunning = true
        synchronized(listeners) {
          listeners.forEach { it.onStarted() }
        }
      }
    }
  }
}
