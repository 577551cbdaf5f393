package app.control

/**
 * Common control surface for one SDK; the process it runs in is recognised by isSdkProcess.
 */
interface SdkController {
    fun isSdkProcess(processName: String): Boolean

    val isEnabled: Boolean

    fun getClientIdentifier(): String?

    fun start()

    fun disable()

    fun setEnabled(enable: Boolean)

    fun disableIfEnabled()

    fun enableIfDisabled()
}
