/*
 * Bundles the constructor arguments of SpeedTestController together with sdkPicker and
 * preferencesManager into one holder. It has no behaviour of its own, only read-only properties.
 */
package app.sdk.speedtest

import app.preferences.AppPreferences
import app.sampling.SamplingGate
import app.session.forwarding.ForwardingListener
import app.speedtest.stats.ActiveTaskChecker
import app.tasks.model.Defaults
import app.tasks.model.Limits
import serialization.SdkResultMapper

class SpeedTestDependencies(
    val sdkPicker: SamplingGate,
    val preferencesManager: AppPreferences,
    val sdkTaskUseCase: ForwardingListener,
    val sdkResultMapper: SdkResultMapper,
    val speedTestStateMapper: Limits,
    val speedTestResultMapper: Defaults,
    val speedTestRepository: ActiveTaskChecker
)
