/*
 * Reads the app's own version code and target SDK from the package manager. Each property falls
 * back to -1 when the lookup throws NameNotFoundException or NullPointerException. Each getter
 * queries the package manager again on every access.
 */
package app.core

import android.content.Context
import android.content.pm.PackageManager.NameNotFoundException
import android.os.Build

class PackageInfoReader(private val context: Context) {

    val versionCode: Long
        get() {
            var result = -1L
            try {
                val pInfo = context.packageManager
                    .getPackageInfo(context.packageName, 0)

                // longVersionCode exists from Pie on; older releases widen the int versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    result = pInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    result = pInfo.versionCode.toLong()
                }
            } catch (ignore: NameNotFoundException) {
            } catch (ignore: NullPointerException) {
            }

            return result
        }

    val targetSdkVersion: Int
        get() {
            var result = -1

            try {
                var pName = context.packageName
                val pInfo = context.packageManager.getPackageInfo(pName, 0)
                // Stays -1 when the lookup fails, which makes isTargetAndroidQOrLater false.
                result = pInfo.applicationInfo.targetSdkVersion
            } catch (ignore: NameNotFoundException) {
                context.packageName
            } catch (ignore: NullPointerException) {
            }

            return result
        }

    val isTargetAndroidQOrLater: Boolean
        get() {
            val result: Boolean
            // For example, a target of 28 against Q (29) gives false.
            result = targetSdkVersion >= Build.VERSION_CODES.Q

            return result
        }
}
