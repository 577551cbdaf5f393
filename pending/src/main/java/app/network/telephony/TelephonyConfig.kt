/*
 * Builds TelephonyInfo objects from the shared AppDatabase container. createFromActiveSubscription
 * takes the first subscription manager whose key the provider reports as roaming-allowed, then
 * picks the collection listener that matches that manager. Without such a manager it falls back to
 * the default manager and the first listener. Every path goes through createTelephonyInfo, which
 * wires the container's services together and lazily creates and stores a ConnectionConfig in the
 * container.
 */
package app.network.telephony

import android.telephony.TelephonyManager
import app.core.AppDatabase

/**
 * Builds [TelephonyInfo] instances for the device's subscriptions.
 */
class TelephonyConfig(private val container: AppDatabase) {

    fun createFromActiveSubscription(): TelephonyInfo {
        // This is null when the map is empty or no key passes, and a null from isRoamingAllowed
        // counts as false; the first match follows the map's iteration order.
        val subscriptionManager =
            container.telephonyComponents
                .getSubscriptionManagers()
                .entries
                .firstOrNull { container.telephonyInfoProvider.isRoamingAllowed(it.key) ?: false }
                ?.value

        return if (subscriptionManager != null)
            // The default subscription id goes both to listener selection and to the info's own
            // id, rather than the matched map key.
            createTelephonyInfo(
                    subscriptionManager,
                    selectSubscription(
                        getDefaultSubscriptionId(),
                        subscriptionManager,
                        selectSubscriptionListener = container.collectionListeners
                    ),
                    getDefaultSubscriptionId()
                )
        else
            createFromDefaultSubscription()
    }

    /**
     * first() throws NoSuchElementException when collectionListeners is empty.
     */
    fun createFromDefaultSubscription() = createTelephonyInfo(
            container.telephonyComponents.telephonyManager,
            container.collectionListeners.first(),
            getDefaultSubscriptionId()
        )

    fun createTelephonyInfo(
        manager: TelephonyManager?,
        listener: CollectionListener,
        subscriptionId: Int
    ): TelephonyInfo {
        val telephonyManager = manager
        // The elvis-and-also block appears twice: only the first creates and stores a
        // ConnectionConfig when none exists, and the second reuses the stored one.
        return TelephonyInfo(
            features = container.features,
            versions = container.versions,
            telephonyManager = telephonyManager,
            settings = container.settings,
            subscriptionIds = container.telephonyInfoProvider,
            subscription = listener,
            networkGeneration = container.networkMonitor,
            subscriptionFilter =
                NetworkTypeResolver(
                    listener,
                        (container.networkGenerationCheckerFactory ?: ConnectionConfig(
                            container.networkGenerationSource,
                            container.settingsStore
                        )
                        .also { container.networkGenerationCheckerFactory = it })
                        .connectionProvider,
                        (container.networkGenerationCheckerFactory ?: ConnectionConfig(
                            container.networkGenerationSource,
                            container.settingsStore
                        )
                        .also { container.networkGenerationCheckerFactory = it })
                        .configuration
                ),
            cellInfoRepository = container.cellInfoRepository,
            subscriptionId
        )
    }

    private fun getDefaultSubscriptionId() = container.defaultSubscriptionId

    /**
     * Builds two TelephonyInfo views per listener, one over the given manager and one over the
     * listener's own manager, and returns the first listener whose getters all agree. A null
     * manager never matches, so the first listener is returned, and an empty list throws on
     * first().
     */
    private fun selectSubscription(
        defaultSub: Int,
        telephonyManager: TelephonyManager?,
        selectSubscriptionListener: List<CollectionListener>
    ): CollectionListener {
        for (listener in selectSubscriptionListener) {
            val managerInfo = createTelephonyInfo(telephonyManager, listener, defaultSub)
            val listenerInfo = createTelephonyInfo(listener.telephonyManager, listener, defaultSub)

            // A missing manager's simState is read as 0, so two missing managers compare equal on
            // that field.
            if (telephonyManager != null &&
                managerInfo.getNetworkType() ==
                listenerInfo.getNetworkType() &&
                managerInfo.telephonyManager?.simCountryIso == listenerInfo.telephonyManager?.simCountryIso &&
                managerInfo.getSimOperator() ==
                listenerInfo.getSimOperator() &&
                managerInfo.getSimOperatorName() ==
                listenerInfo.getSimOperatorName() &&
                managerInfo.getDataActivity() ==
                listenerInfo.getDataActivity() &&
                (managerInfo.telephonyManager?.simState ?: 0) ==
                (listenerInfo.telephonyManager?.simState ?: 0) &&
                managerInfo.getDataState() ==
                listenerInfo.getDataState() &&
                managerInfo.getNetworkCountryIso() == listenerInfo.getNetworkCountryIso() &&
                managerInfo.getNetworkOperator() == listenerInfo.getNetworkOperator() &&
                managerInfo.getDataNetworkType() == listenerInfo.getDataNetworkType() &&
                managerInfo.getVoiceNetworkType() == listenerInfo.getVoiceNetworkType())
                return listener
        }
        return selectSubscriptionListener.first()
    }
}
