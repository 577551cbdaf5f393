/*
 * Held-back part of app/util2/AppContext.kt (same facade, JvmName "AppContext"): these functions were
 * split off only because their imports do not compile yet. Once they do, move them into
 * src/main/java/app/util2/AppContext.kt (merging the imports) and remove this holding file.
 * @file:JvmMultifileClass is no way out: AppContext.kt has @JvmField top-level vars (appContext, ...)
 * that Java reads as fields, and Kotlin forbids @JvmField in multifile classes. Merged, both parts
 * compile with the pending routine block (checked 14:17).
 */
@file:JvmName("AppContext")

package app.util2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.raltatia.datacollection.RaltatiaContentProvider
import com.raltatia.datacollection.configurations.RemoteConfigRetryBackgroundService
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService
import com.raltatia.datacollection.exceptions.ApiKeyErrorException
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException
import com.raltatia.datacollection.routines.RoutineService
import app.cache.ClientProvider
import sdk.core.ApiKeyUpdateTask
import app.apikey.AesDecryptor
import app.apikey.Base64Decoder
import app.apikey.EncodedKey
import app.telemetry.storage.DeviceState
import schedule.ConnectionMonitor.ConnectionTrigger
import app.measurement.executor.TaskExecutor
import d.c.a.n.device.ReportCollector.CollectorField
import app.routine.scheduler.CallbackDispatcher
import app.routine.scheduler.CallbackDispatcher.DispatchCancel
import app.routine.scheduler.CallbackDispatcher.DispatchFinished
import app.routine.scheduler.CallbackDispatcher.DispatchResult
import app.routine.scheduler.CallbackDispatcher.DispatchRoutineList
import app.routine.scheduler.CallbackDispatcher.DispatchRoutineStarted
import app.routine.scheduler.CallbackDispatcher.DispatchStop
import app.routine.scheduler.Routine
import app.routine.scheduler.RoutineCallback
import app.routine.scheduler.RoutineManager
import app.routine.scheduler.RoutineServiceParams
import app.jobs.BundleMatcher
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns true only when DeviceState.isNdcProcess holds. A known bad device and a key that passes
 * every check both return false, so the result does not report success.
 */
@Throws(ApiKeyErrorException::class, SdkNotInitialisedException::class)
fun initialiseSdk(paramContext: Context?, encodedKey: EncodedKey, paramBoolean: Boolean): Boolean {
    Process.myPid()
    if (paramContext == null)
        throw SdkNotInitialisedException("Context is null. Use valid Application Context.")
    var context: Context = paramContext
    // An Activity is swapped for its application context because appContext is a process-wide
    // static that would otherwise keep the Activity alive.
    if (context is Activity) {
        context = context.applicationContext
    }
    // appContext is set before the early returns, so it is available even when the key is never
    // checked.
    appContext = context
    DeviceState.noOp()

    if (DeviceState.isNdcProcess(context)) {
        Process.myPid()
        return true
    }
    if (DeviceState.isKnownBadDevice()) {
        return false
    }
    Process.myPid()
    val apiKey = encodedKey.encoded
    val decoder = Base64Decoder()
    val decryptor = AesDecryptor(decoder)
    Thread.currentThread().name
    var local: String? = null
    try {
        // Every decryption failure, including a null or malformed key, is reported as the same
        // "[1]" ApiKeyErrorException.
        local = decryptor.decryptKey(apiKey)
    } catch (e: NoSuchPaddingException) {
        throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
    } catch (e: InvalidAlgorithmParameterException) {
        throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
    } catch (e: NoSuchAlgorithmException) {
        throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
    } catch (e: IllegalBlockSizeException) {
        throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
    } catch (e: BadPaddingException) {
        throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
    } catch (e: InvalidKeyException) {
        throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
    } catch (e: IllegalArgumentException) {
        throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
    } catch (e: NullPointerException) {
        throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
    }
    try {
        val keyJson = JSONObject(local)
        var client = keyJson.getJSONObject("client")
        // These getString calls only assert that the decrypted JSON has each required field. A
        // missing field throws JSONException and becomes error "[2]"; the values are not kept.
        client.getString("hmac")
        client.getString("id")
        client.getString("secret")
        client.getString("code")
        client.getString("sentryUrl")
        client = keyJson.getJSONObject("endpoints")
        client.getString("api")
        client.getString("data")
    } catch (e: JSONException) {
        throw ApiKeyErrorException("Problem with API KEY [2]. Please make sure you've used the correct one, or contact SDK developer.")
    }

    // SERIAL_EXECUTOR runs tasks one at a time in submission order, so repeated calls apply their
    // keys in call order.
    ApiKeyUpdateTask(apiKey, paramBoolean).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
    return false
}

@SuppressLint("NewApi")
fun scheduleRemoteConfigRetry(context: Context, paramInt: Int) {
    if (DeviceState.isKnownBadDevice()) return;
    if (ClientProvider.getInstance() == null) throw NullPointerException()
    // From Android O background services are limited, so the retry uses JobScheduler there and a
    // background service below it. Known bad devices get no retry.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        RemoteConfigRetryJobService.scheduleRetry(context, paramInt)
    } else {
        RemoteConfigRetryBackgroundService.scheduleRetry(context, paramInt)
    }
}

fun scheduleIfNotDuplicate(info: JobInfo, scheduler: JobScheduler, matcher: BundleMatcher) {
    // A job counts as a duplicate when the matcher accepts its transient extras against this job's
    // extras; ids are not compared.
    val extras = info.transientExtras
    var duplicate = false
    val pendingSdkJobs = getPendingSdkJobs(scheduler)
    try {
        for (job in pendingSdkJobs) {
            if (matcher.matches(job.transientExtras, extras)) {
                duplicate = true
                jobInfoToString(job)
                break
            }
        }
    } catch (completeServiceException: Exception) {
        RoutineManager.Holder.instance.reset()
        RoutineService.restart()
    }
    if (!duplicate) {
        try {
            // A scheduling failure is swallowed and the caller gets no signal.
            scheduler.schedule(info)
            info.id
        } catch (schedulerJobFailed: Exception) {
        }
    } else {
        extrasToString(extras)
    }
}

fun parseEnumKey(key: String): CollectorField {
    // Uses the text before the first '=', so "battery=5" gives BATTERY. Without '=', indexOf is -1
    // and substring throws; an unknown name makes valueOf throw IllegalArgumentException.
    return CollectorField.valueOf(key.substring(0, key.indexOf("=")).uppercase(Locale.getDefault()))
}



fun handleRoutineAction(extras: Bundle, routineManagerInterface: RoutineCallback) {
    "handleRoutineAction() called with: extras = [$extras], routineManagerInterface = [$routineManagerInterface]".toString()
    val dispatcherImpl = CallbackDispatcher(TaskExecutor.getInstance(), routineManagerInterface)
    val actionName = extras.getString("extras_action_name")
    // A missing or empty action name, or one not listed below, does nothing. The names and extra
    // keys must match those written by toRoutineExtras.
    if (!TextUtils.isEmpty(actionName)) {
        when (actionName) {
            "ACTION_INIT_SDK" -> dispatcherImpl.onStatus(extras.getInt("extras_sdk_method"))

            "ACTION_DELETE_ALL" -> dispatcherImpl.executor.execute(DispatchFinished(dispatcherImpl, appContext))

            "ACTION_CANCEL_ALL_JOBS" -> dispatcherImpl.executor.execute(DispatchStop(dispatcherImpl, appContext))

            "ACTION_CANCEL_ALL_ALARMS" -> dispatcherImpl.executor.execute(DispatchCancel(dispatcherImpl, appContext))

            "ACTION_ADD_ROUTINE" -> {
                val toStart = extras.getSerializable("extras_routine") as Routine?
                dispatcherImpl.executor.execute(DispatchResult(dispatcherImpl, appContext, toStart))
            }
            "ACTION_DELETE_ROUTINE" -> {
                val toDelete = extras.getStringArrayList("extras_routine_name")
                dispatcherImpl.executor.execute(DispatchRoutineList(dispatcherImpl, appContext, toDelete))
            }
            "ACTION_NEW_EVENT" -> {
                // Both a missing trigger and DEVICE_BOOT are dispatched as REFRESH_BASE_ROUTINES.
                var connectionTrigger = extras.getSerializable("extras_event") as ConnectionTrigger?
                if (connectionTrigger == null) connectionTrigger = ConnectionTrigger.REFRESH_BASE_ROUTINES else if (connectionTrigger === ConnectionTrigger.DEVICE_BOOT) connectionTrigger = ConnectionTrigger.REFRESH_BASE_ROUTINES
                val listOfNames = extras.getStringArrayList("extras_routine_name")

                // This action requires extras_routine_name; without it the !! throws
                // NullPointerException before any event is dispatched.
                for (perfTestName in listOfNames!!) {
                    dispatcherImpl.onEventDispatched(connectionTrigger, perfTestName)
                }
            }
            "ACTION_REFRESH_SDK_AFTER_UPDATE" -> {
                // The download time is zeroed before the update routine and the base-routine
                // refresh are dispatched.
                appContext!!.getSharedPreferences("oscontribution", 0).edit().putLong("config_download_time", 0L).apply()
                dispatcherImpl.executor.execute(DispatchRoutineStarted(dispatcherImpl, appContext, "ui_update_routine"))
                dispatcherImpl.onEventDispatched(ConnectionTrigger.REFRESH_BASE_ROUTINES, null)
                // onStatus runs only when collection is enabled in preferences, and gets -1 if
                // runSpeed was never stored.
                if (appContext!!.getSharedPreferences("oscontribution", 0).getBoolean("pref_data_collection_enabled", false)) {
                    dispatcherImpl.onStatus(appContext!!.getSharedPreferences("oscontribution", 0).getInt("runSpeed", -1))
                }
            }
        }
    }
}

fun toRoutineExtras(params: RoutineServiceParams): Bundle {
    // Capacity 5 matches the five keys that may be written. Null members and the -10 sentinel are
    // left out, so handleRoutineAction sees them as absent.
    val bundle = Bundle(5)
    bundle.putString("extras_action_name", params.action)
    val routine = params.routine
    if (routine != null) {
        bundle.putSerializable("extras_routine", routine)
    }
    val event = params.event
    if (event != null) {
        bundle.putSerializable("extras_event", event)
    }
    val routineNames = params.routineList
    if (routineNames != null) {
        @Suppress("UNCHECKED_CAST")
        bundle.putStringArrayList("extras_routine_name", ArrayList(routineNames as List<String>))
    }
    val sdkMethod = params.sdkMethod
    // -10 marks an unset SDK method
    if (sdkMethod != -10) {
        bundle.putInt("extras_sdk_method", sdkMethod)
    }
    return bundle
}

@Throws(SdkNotInitialisedException::class)
fun ensureInitialisedAndSchedule(paramContext: Context, paramInt: Int) {
    // appContext is replaced before the check, even when the check then throws.
    appContext = paramContext.applicationContext
    // An empty result counts as not initialised, so the retry is never scheduled without a stored
    // api_key.
    if (TextUtils.isEmpty(queryStringSetting(appContext, "api_key")))
        throw SdkNotInitialisedException("Collector SDK not initialised correctly. Did you forget to call initialiseSdk() before this call?")
    scheduleRemoteConfigRetry(paramContext, paramInt)
}
