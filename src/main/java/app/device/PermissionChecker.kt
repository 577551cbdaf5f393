/*
 * Answers permission questions for one context: whether all listed permissions are granted, and
 * whether a rationale should be shown for any of them, using a request helper chosen by API level.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionChecker constructor(
        private val context: Context,
        val androidVersion: AndroidVersion) {
    /**
     * Returns true if the permissions have been granted.
     */
    @SuppressLint("Range")
    fun hasPermission(vararg perms: String): Boolean {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < 23) {
            Log.w("EasyPermissions", "hasPermissions: API version < M, returning true by default")

            return true
        }

        // Every listed permission must be granted; with no arguments, all() yields true.
        return perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Returns true if the permission helper reports true for any of the given permissions.
     */
    fun shouldShowRationale(host: Fragment, vararg perms: String): Boolean {
        val request = if (Build.VERSION.SDK_INT < 23) app.ui.filter.LegacyPermissionRequest(host) else app.ui.filter.ModernPermissionRequest(host)


        return perms.any { request.matches(it) }
    }
}
