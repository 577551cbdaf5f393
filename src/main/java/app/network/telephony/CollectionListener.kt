package app.network.telephony

/**
 * A data collector told about SDK-wide changes of collection and consent.
 */
interface CollectionListener {
    fun onReset()

    fun onStop()

    fun beforeConsentChange()

    fun onConsentGranted()
}
