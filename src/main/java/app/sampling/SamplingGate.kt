package app.sampling

import app.preferences.AppPreferences
import java.util.Random

class SamplingGate(val preferencesManager: AppPreferences) {

    /**
     * Seeded from the clock, so each install can draw a different value.
     */
    private val random: Random = Random(System.currentTimeMillis())

    /**
     * Values 50..99 pass, so about half of installs fall in the sample.
     */
    val isInSample get(): Boolean = getOrPickValue() >= 50

    // Picks a value in 0..99 once and keeps it in the preferences for later calls
    fun getOrPickValue(): Int {
        // -1 marks an unset value; any stored 0..99 is returned unchanged.
        return if (preferencesManager.preferences.getInt("pref_sdk_picked_int", -1) == -1) {
            random.nextInt(100).also { sampleNumber ->
                preferencesManager.preferences.edit().putInt("pref_sdk_picked_int", sampleNumber).apply()
            }
        } else {
            preferencesManager.preferences.getInt("pref_sdk_picked_int", -1)
        }
    }
}
