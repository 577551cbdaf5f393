/*
 * Prepares every collector with the listener's start time and the configured limit, sets each
 * collector's end time, and then returns the longest JSON that any collector produces. Equality
 * and hashing cover all four constructor values.
 */
package app.pipeline

import app.core.VersionInfo
import app.core.data.collectors.Collector
import app.pipeline.device.CollectionListener
import app.storage.SettingsStore

internal class CollectionRunner(
    private val config: SettingsStore,
    private val collectors: List<Collector>,
    private val versionInfo: VersionInfo,
    private val timing: CollectionListener,
) {
    fun collectAll(): String {
        // The toList at the end forces the lazy sequence, so every collector is prepared before
        // any toJson call.
        collectors.asSequence()
            .onEach {
                it.prepare(timing.startTime, config.config.limit)
                it.endTime = timing.endTime
            }.toList()

        // On equal lengths the later collector wins, because takeIf accepts >=. For example,
        // lengths 3, 5 and 5 return the third. An empty list returns "".
        return collectors.fold("") { acc, collector -> collector.toJson().takeIf { it.length >= acc.length } ?: acc }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CollectionRunner

        if (config != other.config) return false
        if (timing != other.timing) return false
        if (collectors != other.collectors) return false
        if (versionInfo != other.versionInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = config.hashCode()
        result = 31 * result + timing.hashCode()
        result = 31 * result + collectors.hashCode()
        result = 31 * result + versionInfo.hashCode()
        return result
    }
}
