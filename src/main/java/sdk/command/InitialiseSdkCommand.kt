/*
 * Marks the SDK state as initialising, then prepares and initialises the SDK with the application
 * and the API key.
 */
package sdk.command

import app.core.AppDatabase
import app.secrets.SdkInitialiser
import app.task.dispatch.Command

data class InitialiseSdkCommand(
  private val serviceLocator: AppDatabase,
  private val apiKey: String
) : Command {

  override fun run() {
    val application = serviceLocator.application()
    serviceLocator.sdkState().onInitialise()
    SdkInitialiser.prepare(application)
    SdkInitialiser.initialise(application, apiKey)
  }
}
