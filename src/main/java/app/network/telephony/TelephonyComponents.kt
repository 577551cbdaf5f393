/*
 * Builds and caches a map from subscription id to a TelephonyManager bound to that id. When
 * isRequireCharging is explicitly false, only the default manager is stored under the default id.
 * Otherwise each id from the provider gets its own manager on Android 7 and later, with the
 * default manager as the fallback when none are created. The first result is kept for every later
 * call.
 */
package app.network.telephony

import android.os.Build
import android.telephony.TelephonyManager
import app.config.ScheduleConfig
import app.connectivity.TelephonyInfoProvider
import app.cache.ClientProvider
class TelephonyComponents(
    val telephonyManager: TelephonyManager?,
    private val subscriptionIds: TelephonyInfoProvider,
    private val settings: ScheduleConfig,
    private val apiCompat: ClientProvider,
    private val defaultSubscriptionId: Int
) {
    private var managerCache: Map<Int, TelephonyManager>? = null

    fun getSubscriptionManagers(): Map<Int, TelephonyManager> {
        managerCache?.let { return it }

        val subscriptionManagers = HashMap<Int, TelephonyManager>()

        // With no base manager, the empty map is returned and cached as well.
        if (telephonyManager != null) {
            if (settings.isRequireCharging() == false)
                subscriptionManagers[defaultSubscriptionId] = telephonyManager
            else {
                StringBuilder("Subscription IDs found: ")
                    .append(subscriptionIds.getCellIds())
                    .toString()

                val subscriptionIds = subscriptionIds.getCellIds()
                for (id in subscriptionIds) {
                    val subscriptionManager = if (Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.N) {
                        telephonyManager.createForSubscriptionId(id)
                    } else null

                    // Below Nougat every id is skipped, so the fallback entry is used.
                    if (subscriptionManager == null) continue
                    subscriptionManagers[id] = subscriptionManager
                }

                if (subscriptionManagers.isEmpty())
                    subscriptionManagers[defaultSubscriptionId] = telephonyManager
            }
        }
        return subscriptionManagers.also { managerCache = it }
    }
}
