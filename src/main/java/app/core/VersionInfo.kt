/*
 * Compares an SDK level against named Android releases. Each flag is true when the level is at or
 * above that release.
 */
package app.core

import android.os.Build

/**
 * Defaults to the device level; another level can be passed to evaluate the flags for it.
 */
class VersionInfo(val sdkVersion: Int = Build.VERSION.SDK_INT) {
    /**
     * Always reads the device release string, whatever sdkVersion was passed.
     */
    val releaseName: String get() = Build.VERSION.RELEASE
    val atLeastLollipop get() = sdkVersion >= Build.VERSION_CODES.LOLLIPOP
    val atLeastLollipopMr1 get() = sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1
    val atLeastJellyBeanMr1 get() = sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1
    val atLeastKitKat get() = sdkVersion >= Build.VERSION_CODES.KITKAT
    val atLeastMarshmallow get() = sdkVersion >= Build.VERSION_CODES.M
    val atLeastNougat get() = sdkVersion >= Build.VERSION_CODES.N
    val atLeastOreo get() = sdkVersion >= Build.VERSION_CODES.O
    val atLeastPie get() = sdkVersion >= Build.VERSION_CODES.P
    val atLeastR get() = sdkVersion >= Build.VERSION_CODES.R
    val atLeastJellyBeanMr2 get() = sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2
    val atLeastQ get() = sdkVersion >= Build.VERSION_CODES.Q
}
