/*
 * Keeps a cached integer code for the connection and recomputes it only when the monitor's
 * signalLevel or the connectivity dataType has moved since the last change. A signalLevel change
 * maps straight through getGenerationWifiChanged. A dataType change turns old and new data types
 * into NetworkGeneration values, and the helper chosen by the old generation picks the code. Both
 * readings and the cached code are stored together, so each call compares against the state at the
 * last change.
 */
package app.network

import app.core.network.NetworkGeneration
import app.pipeline.device.TelephonyConfig
import app.storage.NetworkMonitor
import common.network.NetworkTypeUtils

class NetworkGenerationTracker(private val telephony: NetworkMonitor, telephonyConfig: TelephonyConfig) {

    /**
     * Readings from the last change; -1 only until init overwrites them.
     */
    private var lastNetworkType: Int = -1
    private var lastDataType: Int = -1
    /**
     * Cached code, returned unchanged while neither reading moves.
     */
    private var currentGeneration : Int
    private val connectivity = telephonyConfig.connectivity

    init {

        // Storing the current readings first means the updateGeneration call below sees no change
        // and returns currentGeneration as it stands, without computing a transition code.
        lastNetworkType = telephony.signalLevel
        lastDataType = connectivity.dataType
        currentGeneration = updateGeneration()
    }

    fun updateGeneration() : Int {
        val newNetworkType = telephony.signalLevel
        val newDataType = connectivity.dataType
        val oldDataType = lastDataType



        // Neither reading moved, so the cached code is returned and the stored state is left
        // untouched.
        if (newNetworkType == lastNetworkType && oldDataType == newDataType) {
            return currentGeneration
        }

        val networkType = when {
            // A signalLevel change takes precedence: if both readings changed in one call, only
            // this branch runs, yet lastDataType is still advanced below.
            newNetworkType != lastNetworkType -> {
                val changedNetworkType = newNetworkType
                getGenerationWifiChanged(changedNetworkType)
            }
            else -> {
                // For example, old GEN_THREE and new GEN_FOUR route to updateFromGenerationThree
                // and give 6.
                val oldTelGen = NetworkTypeUtils.getGenerationSimple(lastDataType)
                val newTelGen = NetworkTypeUtils.getGenerationSimple(newDataType)
                "mobileGenerationChanged() with [$oldTelGen , $newTelGen]"

                val newGen = newTelGen
                val oldGen = oldTelGen
                // An old GEN_FIVE reuses the generation-three table, and any old generation not
                // listed gives 8.
                when (oldGen) {
                    NetworkGeneration.GEN_TWO -> {
                        updateFromGenerationTwo(newGen)
                    }
                    NetworkGeneration.GEN_THREE ->{
                        updateFromGenerationThree(newGen)
                    }

                    NetworkGeneration.GEN_FOUR ->{
                        updateFromGenerationFour(newGen, oldGen)
                    }

                    NetworkGeneration.GEN_FIVE ->{
                        updateFromGenerationThree(newGen)
                    }
                    else -> {
                        8
                    }
                }
            }
        }


        // Stored only after a change, so the next call compares against this state.
        lastNetworkType = newNetworkType
        lastDataType = newDataType
        currentGeneration = networkType
        return currentGeneration

    }

    /**
     * a generation two was active,
     * now with [newTelGen] what could it be ?
     */
    private fun updateFromGenerationTwo(newTelGen: NetworkGeneration): Int {
        "updateFromGenerationTwo() with [$newTelGen]"
        // For example, GEN_TWO to GEN_FOUR gives 7, and GEN_THREE or GEN_FIVE both give 5.
        return when (newTelGen) {
            NetworkGeneration.GEN_TWO -> {
                2
            }
            NetworkGeneration.GEN_THREE, NetworkGeneration.GEN_FIVE -> {
                5
            }
            NetworkGeneration.GEN_FOUR -> {
                7
            }
            else -> {
                8
            }
        }
    }


    /**
     * a generation three was active,
     * now with [newTelGen] what could it be ?
     */
    fun updateFromGenerationThree(newTelGen: NetworkGeneration): Int {
        "updateFromGenerationThree() with [$newTelGen]"
        // GEN_TWO gives 10 here, while GEN_TWO to GEN_TWO in the generation-two table gives 2.
        return when (newTelGen) {
            NetworkGeneration.GEN_THREE, NetworkGeneration.GEN_FIVE -> {
                3
            }
            NetworkGeneration.GEN_FOUR -> {
                6
            }
            NetworkGeneration.GEN_TWO -> {
                10
            }
            else -> {
                8
            }
        }
    }


    /**
     * a generation four was active,
     * now with [newTelGen] what could it be ?
     */
    private fun updateFromGenerationFour(newTelGen: NetworkGeneration, oldGen : NetworkGeneration): Int {
        "updateFromGenerationFour()  [$oldGen , $newTelGen]"
        // A GEN_FOUR to GEN_FOUR pair returns currentGeneration, so the cached code stays the
        // same.
        return when (newTelGen) {
            NetworkGeneration.GEN_THREE, NetworkGeneration.GEN_FIVE -> {
                11
            }
            NetworkGeneration.GEN_TWO -> {
                12
            }

            NetworkGeneration.GEN_FOUR -> {
                "updateFromGenerationFour() incoherent Scenario = [$oldGen, $newTelGen] How can this be possible?!"
                currentGeneration
            }
            else -> {
                8
            }
        }
    }

    /**
     * Only a value of exactly 1 gives 9; every other signalLevel, including -1, gives 13.
     */
    private fun getGenerationWifiChanged(networkType: Int): Int {
        return when (networkType) {
            1 -> {
                9
            }
            else -> {
                13
            }
        }
    }
}
