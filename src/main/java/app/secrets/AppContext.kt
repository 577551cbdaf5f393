package app.secrets

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process

internal class AppContext(private val context: Context, private val activityManager: ActivityManager) {

    /**
     * Picks one collector among the installed apps with a receiver for the collector action.
     * Matching uses contains, so longer package names that include a listed one also match.
     */
    fun isDataCollectorActive(): Boolean {
        val packageName: String = getAppPackageName()

        val primaryCollectorPackage = "com.staircase3.raltatia"
        if (packageName.contains(primaryCollectorPackage)) {
            return true;
        }

        val pm = context.packageManager
        val action = "com.raltatia.IS_DATA_COLLECTOR"
        val intent = Intent(action, null)
        val matches = pm.queryBroadcastReceivers(intent, 0)
        val list = ArrayList<String>()
        for (resolveInfo in matches) {
            list.add(resolveInfo.activityInfo.packageName);
        }


        val applications = ArrayList<String>()
        var isPrimaryCollectorInstalled = false
        var isSecondaryCollectorInstalled = false
        for(application in list) {
            when {
                application.contains(primaryCollectorPackage) -> isPrimaryCollectorInstalled = true
                application.contains("meteor.test.and.grade.internet.connection.speed") -> isSecondaryCollectorInstalled = true
                else -> {
                    applications += application
                }
            }
        }
        applications.sort()

        // A receiver of the primary package wins, then the secondary package,
        // then the alphabetically first of the other receivers
        if (isPrimaryCollectorInstalled) {
            return false
        }

        // This check comes before the secondary flag, so the secondary app still chooses itself
        // when its own receiver is listed.
        if (packageName.contains("meteor.test.and.grade.internet.connection.speed")) {
            return true
        }

        if (isSecondaryCollectorInstalled) {
            return false
        }

        // With no other receivers the result is true. For example, receivers "b.app" and "a.app"
        // sort to "a.app", so only a package containing "a.app" gets true.
        return applications.firstOrNull()?.let { first -> packageName.contains(first) } ?: true
    }

    /** Whether a network connection is up. */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** The main process is named after the package. */
    fun getMainProcessName(): String = getAppPackageName()

    fun getAppPackageName(): String {
        return context.applicationContext.packageName
    }

    /**
     * Returns null when the process list is unavailable or no entry has this pid.
     */
    fun getCurrentProcessName(): String? {

        val runningApps = activityManager.runningAppProcesses
        if (runningApps != null) {
            for (procInfo in runningApps) {
                if (procInfo.pid == Process.myPid()) {
                    return procInfo.processName
                }
            }
        }
        return null
    }


}
