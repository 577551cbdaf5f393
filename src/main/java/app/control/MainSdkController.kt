/*
 * Switches an SDK on and off on behalf of the app through the SdkController contract. start
 * initialises SdkInitialiser. If the settings report the SDK as disabled, start then marks it
 * enabled and dispatches an ENABLE_SDK execution through ExecutionLauncher, and disable mirrors
 * this with DISABLE_SDK. Data collection is toggled separately by setEnabled, via enableIfDisabled
 * and disableIfEnabled, which flip the collection settings and start or stop SdkLifecycle. Each
 * state-changing method first fills in the application on the shared AppSdk.serviceLocator if it
 * is unset, before touching its settings.
 */
package app.control

import android.app.Application
import android.content.Context
import android.os.Bundle
import app.util2.putEnum
import app.core.AppSdk
import app.task.dispatch.TaskDispatcher as ExecutionLauncher
import app.task.dispatch.ExecutionType
import app.secrets.SdkInitialiser
import sdk.setup.SdkLifecycle

/**
 * Drives the SDK that runs in a process whose name ends with ":raltatia_sdk".
 */
internal class MainSdkController(val context: Context) : SdkController {
    /**
     * Matches by suffix only, so "com.example:raltatia_sdk" returns true and "com.example" returns
     * false.
     */
    override fun isSdkProcess(processName: String): Boolean {
        return processName.endsWith(":raltatia_sdk")
    }

    override val isEnabled: Boolean
        get() = SdkInitialiser.isEnabled(context)

    override fun getClientIdentifier(): String? {
        return SdkInitialiser.getClientIdentifier(context)
    }

    override fun start() {
        // Runs before the enabled check, so initialisation happens on every start call, even when
        // the SDK is already enabled.
        SdkInitialiser.initialise(
            context,
            "5NowYY08qnQl+NOuQtWCEENRp+r34QjEk/aUSy9EXZx0Dygy8hBgXBrpG2G6qj3ZgqnNLpAJHRBEeVz8So6K4gV1bgdiOkFGBw+wdgbgURyMnkF7HuSaDuyjpu7E1DQ6pgSXm3LmCZX0VhW5vamoDFAU83fJTeOfZ1/uBTT1/pPoUAncFRQixMtX95yQuihgfOvXEL74xHOlIcA3grxUjI7YuMfo3QcIC3QR98VkRhSXJqWbmtmP3AK3TW/e9KWfcSd0z/EdJisEaBWq7ru2S1ZxQShOc9fQ7mAsqyvu+ijmQwH651yhgtSoWJEguHz8xizvVnLeNU0yDokUSs4+0QUYFsvAuc43e9UEIr3sm+64seE4I4uNzJhndVSGK26TyT+vfOFzsF3Sfk4u4zZspkiky0yLbN5Vd5ZUHSh/+qKjYxvDmQqobd4aP2zXGoc9dP34/2pvozHSNKEZTM3kc7RGAInwZungxwME2z1tdUgeNEMzSDwVLbNa8cCWHNBPCR1i3JFbqS+Wit3SCA+fRJl49crRRNW2dDkvGrE+qtaFNHEM+/eDgOtj2LsnuiuoPg7s6BteH3MGLyDyHiDEB4Fn0QLyMp/Vv+1iPeR6QLsDTsKqKAY6pEsmJKdx8MywB1n5xGc0r4/THA5inIbNQg=="
        )
        val application = context.applicationContext as Application
        val serviceLocator = AppSdk.serviceLocator
        val sdkApplication = application.applicationContext as Application
        // Only fills an empty slot; an application set earlier is kept as it is.
        if (serviceLocator.application == null) {
            serviceLocator.application = sdkApplication
        }
        // start acts only on the disabled-to-enabled transition; when the SDK is already enabled,
        // nothing is dispatched, so repeated calls do not queue extra executions.
        if (!AppSdk.serviceLocator.sdkSettings().isSdkEnabled()) {
            val currentLocator = AppSdk.serviceLocator
            if (currentLocator.application == null) {
                currentLocator.application = application
            }
            // The flag is set before the dispatch, so a later start call fails the check above.
            AppSdk.serviceLocator.sdkSettings().setSdkEnabled(true)
            // Fails with a NullPointerException when the SDK components are missing
            AppSdk.serviceLocator.executionBundleFactory()!!
            // The bundle carries only the execution type, stored with putEnum under
            // "EXECUTION_TYPE".
            val bundle = Bundle()
            putEnum(bundle, "EXECUTION_TYPE", ExecutionType.ENABLE_SDK)
            ExecutionLauncher.dispatch(context, bundle)
        }
    }

    override fun disable() {
        val application = context.applicationContext as Application
        val serviceLocator = AppSdk.serviceLocator
        val sdkApplication = application.applicationContext as Application
        if (serviceLocator.application == null) {
            serviceLocator.application = sdkApplication
        }
        // Mirrors start: it acts only while the SDK is enabled, then clears the flag and
        // dispatches DISABLE_SDK.
        if (AppSdk.serviceLocator.sdkSettings().isSdkEnabled()) {
            val currentLocator = AppSdk.serviceLocator
            if (currentLocator.application == null) {
                currentLocator.application = application
            }
            AppSdk.serviceLocator.sdkSettings().setSdkEnabled(false)
            // Fails with a NullPointerException when the SDK components are missing
            AppSdk.serviceLocator.executionBundleFactory()!!
            val bundle = Bundle()
            putEnum(bundle, "EXECUTION_TYPE", ExecutionType.DISABLE_SDK)
            ExecutionLauncher.dispatch(context, bundle)
        }
    }

    /**
     * Toggles data collection, not the SDK-enabled flag that start and disable use.
     */
    override fun setEnabled(enable: Boolean) {
        if (enable) {
            enableIfDisabled()
        } else {
            disableIfEnabled()
        }
    }

    override fun disableIfEnabled() {
        val serviceLocator = AppSdk.serviceLocator
        val application = context.applicationContext as Application
        if (serviceLocator.application == null) {
            serviceLocator.application = application
        }
        // Collection state is read through SdkInitialiser but written through collectionSettings
        // and ExecutionLauncher; both writes and the lifecycle stop happen only while collection
        // is on.
        if (SdkInitialiser.isCollectionEnabled(context)) {
            AppSdk.serviceLocator.collectionSettings().setEnabled(false)
            ExecutionLauncher.setCollectionEnabled(context, false)
            SdkLifecycle.stop(context)
        }
    }

    override fun enableIfDisabled() {
        val serviceLocator = AppSdk.serviceLocator
        val application = context.applicationContext as Application
        if (serviceLocator.application == null) {
            serviceLocator.application = application
        }
        SdkLifecycle.canStart()
        if (!SdkInitialiser.isCollectionEnabled(context)) {
            AppSdk.serviceLocator.collectionSettings().setEnabled(true)
            ExecutionLauncher.setCollectionEnabled(context, true)
            // The lifecycle starts only if it is already initialised and canStart agrees;
            // otherwise collection is flagged on but nothing is started here.
            if (SdkLifecycle.initialised.get() && SdkLifecycle.canStart()) {
                SdkLifecycle.start(context)
            }
        }
    }
}
