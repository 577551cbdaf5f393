/*
 * Shared top-level helpers for an Android measurement SDK. The file holds process-wide state in
 * mutable top-level fields: a Context and a lazily built HTTP client. It maps TelephonyManager
 * network-type codes to several enums and names, reads typed values from JSON, Bundles and themes,
 * and builds SQLite schema text from MetricField enums. It also runs SDK start-up and routes
 * routine actions from Bundle extras to a CallbackDispatcher. The fields are an implicit ordering
 * contract. initialiseSdk or ensureInitialisedAndSchedule must set appContext before
 * registerActions, handleRoutineAction or the field-value readers run, because those read it
 * directly or with !!. toRoutineExtras writes exactly the extras keys that handleRoutineAction
 * reads back.
 */
@file:JvmName("AppContext")

package app.util2

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.database.Cursor
import android.net.Uri
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.view.View
import android.view.ViewParent
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TintTypedArray
import androidx.core.view.ViewCompat
import app.cache.ClientProvider
import com.raltatia.datacollection.RaltatiaContentProvider
import app.net.CellularType
import app.net.MobileGeneration
import app.net.NetworkGeneration
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.firebase.components.Component
import com.google.firebase.platforminfo.LibraryVersionComponent
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import net.calnovan.ServiceType
import app.telemetry.storage.DatabaseProvider
import app.cell.scan.TimeFixedLocation
import app.cache.store.MetricField
import database.Database
import model.QueryHelper
import java.io.Closeable
import java.io.IOException
import java.sql.Time
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import meteor.test.and.grade.internet.connection.speed.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.app.Activity
import android.os.AsyncTask
import android.os.Process
import android.text.TextUtils
import com.raltatia.datacollection.configurations.RemoteConfigRetryBackgroundService
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService
import com.raltatia.datacollection.exceptions.ApiKeyErrorException
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException
import com.raltatia.datacollection.routines.RoutineService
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
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import app.telemetry.storage.TelephonyAccess
import app.telemetry.storage.DeviceInfo
import sdk.collection.core.measurements.base.CommonField
import app.config2.AppConfig
import sdk.collection.core.measurements.CoreMeasurement.CoreField
import sdk.collection.core.measurements.MeasurementNameField
import d.c.a.n.device.VersionKey
import app.cell.scan.AppDataUsageProbe.AppDataUsageField
import app.cell.scan.BatteryStatus.BatteryField
import app.cell.scan.CallParametersResult.CallParameterField
import app.cell.scan.CellSignalSample.CellSignalField
import sdk.collection.core.measurements.fields.CpuMeasurement.CpuField
import app.cell.scan.DataUsageResult.DataUsageField
import sdk.collection.core.measurements.fields.DeviceMeasurement.DeviceField
import app.cell.scan.EsimStatusData.EsimStatusKey
import app.cell.scan.ServiceStateResult
import app.cell.scan.HumiditySensorSpec.HumidityField
import app.cell.scan.LightSensorResult.LightSensorField
import app.cell.scan.LocationSample.LocationField
import sdk.collection.core.measurements.fields.MemoryMeasurement.MemoryField
import app.cell.scan.NetworkCapabilitiesData.NetworkCapabilityKey
import sdk.collection.core.measurements.fields.NetworkInterfaceMeasurement.NetworkInterfaceField
import app.cell.scan.PowerStatus.PowerStatusField
import app.cell.scan.PressureSensorSpec.PressureField
import app.cell.scan.ProximitySensorSpec.ProximityField
import app.cell.scan.PublicIpResult.PublicIpField
import app.cell.scan.ScreenResult.ScreenField
import sdk.collection.core.measurements.fields.StorageMeasurement.StorageField
import app.cell.scan.SubscriptionRecord.SubscriptionField
import app.cell.scan.TelephonyDisplayResult.TelephonyDisplayField
import app.cell.scan.TelephonyRecord.TelephonyField
import app.cell.scan.TemperatureSensorSpec.TemperatureField
import app.cell.scan.TimeResult.TimeField
import app.cell.scan.WifiResult.WifiField
import sdk.collection.core.measurements.fields.WifiScanMeasurement.WifiScanField
import android.text.format.DateUtils
import meteor.test.and.grade.internet.connection.speed.Application

/**
 * Process-wide Context. It is written by initialiseSdk, which substitutes the application context
 * when given an Activity, and by ensureInitialisedAndSchedule. registerActions and the refresh
 * branch of handleRoutineAction dereference it with !!, so calling them before either initialiser
 * throws NullPointerException. Other readers pass it on while it may still be null.
 */
@JvmField
var appContext: Context? = null

/**
 * Cache behind httpClient, null until the first read. A non-null value assigned here from
 * elsewhere is returned by httpClient as it is, without the 20-second timeouts applied below.
 */
@JvmField
var sharedHttpClient: OkHttpClient? = null

/** Auto-export flag for upload batches; set through SynchronousService.setEnabled. */
@JvmField
var autoExport: Boolean? = null

/**
 * Only an explicit true counts: both null (never set) and false give false.
 */
fun isAutoExportCacheEnabled(): Boolean {
    return autoExport == true
}

/**
 * A null location returns false before the clock is read.
 */
fun isRecentLocation(location: TimeFixedLocation?, ageLimitMs: Long): Boolean {
    "isRecentLocation() called with: location = [$location], ageLimitMs = [$ageLimitMs]".toString()
    if (location != null) {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so the fix time must
        // come from the same clock. A fix 5000 ms old with a 5000 ms limit is not recent, nor is
        // one stamped in the future.
        val locAge = SystemClock.elapsedRealtime() - location.mElapsedRealTimeMillis
        return locAge in 0 until ageLimitMs
    }
    return false
}

/**
 * Throws NullPointerException whenever ClientProvider has no instance, before any clock is read.
 * From API 17 it returns true nanosecond elapsed time. Below API 17 it converts the millisecond
 * clock, so 1234 ms becomes 1,234,000,000 ns and sub-millisecond precision is lost.
 */
@SuppressLint("NewApi")
fun getElapsedRealtimeNanos(): Long {
    if (ClientProvider.getInstance() == null) {
        throw NullPointerException()
    }
    return if (Build.VERSION.SDK_INT >= 17) SystemClock.elapsedRealtimeNanos() else TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS)
}

/**
 * The comparison is exact and case-sensitive, so "get" or "head" in lower case return true. Every
 * method other than the two upper-case names, such as PUT or DELETE, also returns true.
 */
fun usePostRequest(method: String): Boolean {
    val GET = "GET"
    val HEAD = "HEAD"
    return method != GET && method != HEAD
}

/**
 * The value comes from the resource system, so it follows whichever configuration-qualified
 * resource folder defines the boolean for the current locale and layout direction.
 */
fun isRtlLayout(context: Context): Boolean {
    return context.resources.getBoolean(R.bool.is_rtl_layout)
}

/**
 * The body is the same as getElapsedRealtimeNanos, including the ClientProvider null check that
 * throws before any clock read.
 */
@SuppressLint("NewApi")
fun getElapsedRealtimeNanosCompat(): Long {
    if (ClientProvider.getInstance() == null) {
        throw NullPointerException()
    }
    return if (Build.VERSION.SDK_INT >= 17) SystemClock.elapsedRealtimeNanos() else TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS)
}

/**
 * Every action goes into one IntentFilter and one registration on appContext. The receiver must
 * later be unregistered on that same context, and appContext must be set first or the !! below
 * throws.
 */
fun registerActions(receiver: BroadcastReceiver, vararg actions: String) {
    val intentFilter = IntentFilter()
    for (action in actions) {
        intentFilter.addAction(action)
    }
    appContext!!.registerReceiver(receiver, intentFilter)
}

/**
 * Built on the first read and cached in sharedHttpClient. It uses 20-second connect and read
 * timeouts and turns off OkHttp's silent retry after a connection failure, so such failures reach
 * the caller.
 */
val httpClient: OkHttpClient get() {
    if (sharedHttpClient === null) {
        // A plain client is created and stored first. It is then replaced by the configured build
        // from its builder, so later reads see only the configured instance.
        val client = OkHttpClient()
        sharedHttpClient = client
        // newBuilder starts from the plain client's settings and shares its connection pool and
        // dispatcher, so both clients reuse the same connections.
        val b = client.newBuilder()
        b.connectTimeout(20L, TimeUnit.SECONDS )
        b.readTimeout(20L, TimeUnit.SECONDS )
        b.retryOnConnectionFailure(false)

        sharedHttpClient = b.build()
    }

    return sharedHttpClient!!
}

/**
 * Network code 18 is treated as IWLAN, the same code networkTypeName labels "IWLAN". HSPAP is kept
 * apart from the other 3G codes. Codes not listed, such as 16 and 17, which networkTypeName labels
 * GSM and TD SCDMA, fall to UNKNOWN.
 */
fun getMobileNetworkType(networkType: Int): ServiceType {
    return when (networkType) {
        18 -> ServiceType.IWLAN;

        TelephonyManager.NETWORK_TYPE_UNKNOWN -> ServiceType.UNKNOWN;

        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> ServiceType.TWO_G;

        TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD -> ServiceType.THREE_G;

        TelephonyManager.NETWORK_TYPE_HSPAP -> ServiceType.THREE_POINT5_G;

        TelephonyManager.NETWORK_TYPE_LTE -> ServiceType.FOUR_G;

        else -> ServiceType.UNKNOWN;
    };
}

/**
 * Each element is converted by JSONArray.getString, so numbers and booleans come back as their
 * text. The first element it rejects aborts the loop with JSONException, and no partial list is
 * returned.
 */
@Throws(JSONException::class)
fun jsonArrayToStringList(jsonArray: JSONArray): List<String> {
    val list: MutableList<String> = ArrayList()
    for (i in 0 until jsonArray.length()) {
        list.add(jsonArray.getString(i))
    }
    return list
}

/**
 * Returns the value with its non-null type. A null value throws NullPointerException carrying the
 * given message.
 */
fun <T> checkNotNullMessage(value: T?, message: String): T {
    if (value == null) {
        throw NullPointerException(message)
    }
    return value
}

/**
 * Same contract as checkNotNullMessage. The name argument becomes the exception's whole message.
 */
fun <T> requireNotNullParam(value: T?, name: String): T {
    if (value == null) throw NullPointerException(name)
    return value
}

fun getDrawableOrResource(context: Context, array: TypedArray, index: Int): Drawable? {
    if (array.hasValue(index)) {
        // The id is resolved through AppCompatResources.getDrawable first. If the attribute is absent, holds no
        // resource id, or that lookup gives null, the TypedArray's own getDrawable is used.
        val id = array.getResourceId(index, 0)
        if (id != 0) {
            val drawable = AppCompatResources.getDrawable(context, id)
            if (drawable != null) {
                return drawable
            }
        }
    }
    return array.getDrawable(index)
}

fun getColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
    if (array.hasValue(index)) {
        // The id is resolved through AppCompatResources.getColorStateList first. If the attribute is absent, holds no
        // resource id, or that lookup gives null, the TypedArray's own getColorStateList is used.
        val id = array.getResourceId(index, 0)
        if (id != 0) {
            val list = AppCompatResources.getColorStateList(context, id)
            if (list != null) {
                return list
            }
        }
    }
    return array.getColorStateList(index)
}

/**
 * Same resolution order as getColorStateList: AppCompat lookup of the resource id first, then the
 * array's own value. It serves AppCompat's TintTypedArray instead of a platform TypedArray.
 */
fun getTintColorStateList(context: Context, array: TintTypedArray, index: Int): ColorStateList? {
    if (array.hasValue(index)) {
        val id = array.getResourceId(index, 0)
        if (id != 0) {
            val list = AppCompatResources.getColorStateList(context, id)
            if (list != null) {
                return list
            }
        }
    }
    return array.getColorStateList(index)
}

/**
 * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so i is read as density-independent pixels and the result
 * is physical pixels (i × density). For example, 8 at density 2.75 gives 22.0.
 */
fun pxToDp(context: Context, i: Int): Float {
    return TypedValue.applyDimension(
            1,
            i.toFloat(),
            context.resources.displayMetrics
    )
}

fun createStrategy(i: Int): CornerTreatment {
    // Only 1 selects CutCornerTreatment; 0 and every other value select RoundedCornerTreatment.
    return if (i != 0 && i == 1) CutCornerTreatment() else RoundedCornerTreatment()
}

/**
 * On API 17 and later, start and end follow layout direction and swap under right-to-left. Below
 * API 17, start is always applied as left and end as right.
 */
fun setPaddingCompat(view: View, start: Int, top: Int, end: Int, bottom: Int) {
    if (Build.VERSION.SDK_INT >= 17) {
        view.setPaddingRelative(start, top, end, bottom)
    } else {
        view.setPadding(start, top, end, bottom)
    }
}


/**
 * has() is true even for a key holding JSON null, and optDouble then gives NaN. Numeric strings
 * are coerced: {"a":"1.5"} gives 1.5, while {"a":"x"} gives NaN instead of null.
 */
fun optDouble(jsonObject: JSONObject, key: String): Double? {
    return if (jsonObject.has(key)) jsonObject.optDouble(key) else null
}

/**
 * Unlike the other opt helpers, this one does no string coercion. {"a":"1.5"} gives null. An
 * integer too large for Int, such as 3000000000, is parsed as Long and also gives null.
 */
fun optFloat(jsonObject: JSONObject, key: String): Float? {
    return if (jsonObject.has(key)) {
        when (val found = jsonObject.get(key)) {
            is Float -> found
            is Double -> found.toFloat()
            is Int -> found.toFloat()
            else -> null
        }
    } else null
}

/**
 * optInt truncates doubles and coerces numeric strings, so 2.9 gives 2. A present but non-numeric
 * value gives 0, not null.
 */
fun optInteger(jsonObject: JSONObject, key: String): Int? {
    return if (jsonObject.has(key)) jsonObject.optInt(key) else null
}

/**
 * Present but non-numeric values give 0, not null. Doubles are truncated toward zero.
 */
fun optLong(jsonObject: JSONObject, key: String): Long? {
    return if (jsonObject.has(key)) jsonObject.optLong(key) else null
}

/**
 * Non-string values come back as their text, so a stored 5 gives "5". Only a missing key gives
 * null.
 */
fun optString(jsonObject: JSONObject, key: String): String? {
    return if (jsonObject.has(key)) jsonObject.optString(key) else null
}

/**
 * Besides real booleans, only the strings "true" and "false" (any letter case) are coerced. Every
 * other present value gives false.
 */
fun optBoolean(jsonObject: JSONObject, key: String): Boolean? {
    return if (jsonObject.has(key)) jsonObject.optBoolean(key) else null
}

/**
 * Looked up anew on every read. TimeZone.getTimeZone returns a new instance each time, so callers
 * may modify it.
 */
val utcTimeZone: TimeZone get() = TimeZone.getTimeZone("UTC")
/**
 * Each read returns a new Calendar with every field cleared, which is instant 0 in UTC, so callers
 * can mutate it freely.
 */
val emptyUtcCalendar: Calendar get() = copyUtcCalendar(null)
/**
 * Today's year, month and day, taken through copyDateOnly, as midnight UTC.
 */
val currentDayCalendar: Calendar get() = copyDateOnly(Calendar.getInstance())

/**
 * Only the instant is copied. The result is always in UTC whatever zone the source used, and a
 * null source gives a cleared calendar at instant 0.
 */
fun copyUtcCalendar(oldCalendar: Calendar?): Calendar {
    val newCalendar = Calendar.getInstance(utcTimeZone)
    if (oldCalendar == null) {
        newCalendar.clear()
    } else {
        newCalendar.timeInMillis = oldCalendar.timeInMillis
    }
    return newCalendar
}

/**
 * Returns the raw data word of the resolved value, with references already followed. When the
 * theme lacks the attribute, it throws IllegalArgumentException naming the attribute's resource; a
 * null tag is printed as "null".
 */
fun requireThemeAttribute(
        context: Context, themeAttrId: Int, tag: String?
): Int {
    val tv = resolveThemeValue(context, themeAttrId)
    if (tv != null) return tv.data
    throw IllegalArgumentException(
            String.format(
                    "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    tag,
                    context.resources.getResourceName(themeAttrId)))
}

/**
 * resolveRefs is true, so a chain of attribute references is followed to the final value. A false
 * result from resolveAttribute, meaning the theme does not define the id, gives null.
 */
fun resolveThemeValue(context: Context, id: Int): TypedValue? {
    val value = TypedValue()
    return if (context.theme.resolveAttribute(id, value, true)) value else null
}

/** Used to obtain Boolean. */
fun resolveBoolean(context: Context, id: Int, defaultValue: Boolean): Boolean {
    val value = resolveThemeValue(context, id)
    return if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) value.data != 0 else defaultValue
}

/**
 * Fraction is not clamped. lerp(10, 20, 0.25) = 0.25×20 + 0.75×10 = 12.5, and lerp(10, 20, 1.5)
 * extrapolates to 25.
 */
fun lerp(startValue: Float, endValue: Float, fraction: Float): Float {
    return fraction * endValue + (1.0f - fraction) * startValue
}

/**
 * The float is passed as the drawable's elevation. A view whose background is not a
 * MaterialShapeDrawable, or has none, is left untouched without any error.
 */
fun setShapeCornerSize(view: View, cornerSize: Float) {
    val background = view.background
    if (background is MaterialShapeDrawable) {
        // setElevation redraws only when the stored value actually changes.
        background.setElevation(cornerSize)
    }
}

/**
 * The source instant is first converted to UTC, and the UTC year, month and day are copied into a
 * cleared calendar, so the time of day is zero. Example: 00:30 local at UTC+2 is 22:30 UTC the day
 * before, so the result is the previous day.
 */
fun copyDateOnly(source: Calendar): Calendar {
    val sourceUtc = copyUtcCalendar(source)
    val calendar = emptyUtcCalendar
    calendar[sourceUtc[Calendar.YEAR], sourceUtc[Calendar.MONTH]] = sourceUtc[Calendar.DATE]
    return calendar
}

/**
 * Does nothing unless the drawable's elevation overlay is enabled. The view's own elevation is not
 * included, only its ancestors'.
 */
fun updateShadowOffset(view: View, materialShapeDrawable: MaterialShapeDrawable) {
    if (materialShapeDrawable.isElevationOverlayEnabled()) {
        var parent: ViewParent? = view.parent
        var currentParentElevation = 0f
        // Sum the elevation of every ancestor view
        while (parent is View) {
            currentParentElevation += ViewCompat.getElevation(parent)
            parent = parent.parent
        }
        // As above, the drawable redraws only on a change.
        materialShapeDrawable.setParentAbsoluteElevation(currentParentElevation)
    }
}

/**
 * Keeps pending jobs whose service class name contains the SDK package prefix; other apps' or host
 * jobs are left out. A null scheduler gives an empty list. Any exception while listing is
 * swallowed, and the jobs gathered so far are returned.
 */
fun getPendingSdkJobs(jobScheduler: JobScheduler?): List<JobInfo> {
    val pendingSdkJobs = ArrayList<JobInfo>()
    if (jobScheduler != null) {
        try {
            for (jobInfo in jobScheduler.allPendingJobs) {
                if (jobInfo != null && jobInfo.service.className.contains("com.raltatia.datacollection")) {
                    pendingSdkJobs.add(jobInfo)
                }
            }
        } catch (ignored: Exception) {
        }
    }
    return pendingSdkJobs
}

/**
 * An empty list gives false, not the vacuous true. Otherwise it returns false at the first null
 * element.
 */
fun allNonNull(list: List<TelephonyManager?>): Boolean {
    if (list.isEmpty()) {
        return false
    }
    for (elem in list) {
        if (elem == null) return false
    }
    return true
}

/**
 * Format example: a bundle with key a → 1 gives "    Bundle extras:  {a:1} ". A null bundle, or
 * any exception while reading values (which unparcels the bundle), returns the same fixed "null
 * PersistableBundle " text.
 */
fun extrasToString(bundle: Bundle?): String {
    if (bundle != null) {
        try {
            val stringBuilder = StringBuilder()
            stringBuilder.append("    Bundle extras: ")
            val iterator = bundle.keySet().iterator()
            while (iterator.hasNext()) {
                val key = iterator.next() as String
                stringBuilder.append(" {")
                stringBuilder.append(key)
                stringBuilder.append(':')
                stringBuilder.append(bundle[key])
                stringBuilder.append("} ")
            }
            return stringBuilder.toString()
        } catch (exception: Exception) {
        }
    }
    return "null PersistableBundle "
}

/**
 * Produces a multi-line block with id, transient extras and component. Any Exception raised while
 * building it turns the whole result into the fixed "null JobInfo " text.
 */
fun jobInfoToString(jobInfo: JobInfo): String {
    return try {
        val sb = ("JobInfo ["
                + "\n" + "    Id: " + jobInfo.id
                + "\n" + extrasToString(jobInfo.transientExtras)
                + "\n" + "    Component: [" + jobInfo.service
                + "]\n]")
        sb
    } catch (exception: Exception) {
        "null JobInfo "
    }
}

/**
 * No separator is added between the id and the extras text, which begins with its own indentation.
 * Null parameters or an Exception while building give "null JobParameters ".
 */
fun jobParametersToString(parameters: JobParameters?): String {
    if (parameters != null) {
        try {
            return " JobParameters [ \nId: " + parameters.jobId + extrasToString(parameters.transientExtras)
        } catch (exception: Exception) {
        }
    }
    return "null JobParameters "
}

/**
 * An intent without extras still formats, because extrasToString returns its fixed null text
 * inside the braces.
 */
fun intentToString(intent: Intent?): String {
    if (intent != null) {
        try {
            return (" Intent ["
                    + "{" + "action: " + intent.action + "}"
                    + ", {" + extrasToString(intent.extras) + "}]")
        } catch (exception: Exception) {
        }
    }
    return "null Intent "
}

/**
 * Stores the constant's name, or a null string for a null value. A reader must rebuild it with
 * valueOf, so renaming a constant breaks bundles already persisted with the old name.
 */
@TargetApi(21)
fun <T : Enum<T>> putEnum(bundle: Bundle, key: String, value: T?) {
    bundle.putString(key, value?.name)
}

/**
 * Only IOException from close is swallowed. A RuntimeException thrown by close still propagates to
 * the caller.
 */
fun closeQuietly(closeable: Closeable?) {
    try {
        if (closeable != null)
            closeable.close()
    } catch (ignored: IOException) {
        Thread.currentThread().name
    }

}

/**
 * Nested Bundles are rendered recursively and all other values use toString. For example, {a=1,
 * b={c=2}} becomes "{a:1,b:{c:2}}". Key order follows the bundle's keySet and is not sorted.
 */
fun bundleToString(bundle: Bundle): String {
    val sb = StringBuilder("{")
    var firstTime = true
    for (key in bundle.keySet()) {
        if (!firstTime) sb.append(',') else firstTime = false
        val obj = bundle[key]
        if (obj is Bundle) {
            sb.append(key).append(':').append(bundleToString(obj))
        } else {
            sb.append(key).append(':').append(obj)
        }
    }
    return sb.append('}').toString()
}

/**
 * Same behaviour as closeQuietly: a null closeable is skipped and only IOException is ignored.
 */
fun closeSilently(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (ignored: IOException) {
        Thread.currentThread().name
    }
}

fun logPendingJobs(scheduler: JobScheduler?) {
    val pendingAfter = getPendingSdkJobs(scheduler)
    val postSchedulingJobsLog = StringBuilder("PendingJobs: [" + pendingAfter.size + "]  {")
    for (job in pendingAfter) {
        postSchedulingJobsLog.append(job.id).append(", ").append(job.service.className).append(", ")
    }
    postSchedulingJobsLog.append("}").toString()
}

/**
 * Each element is put as it is, nulls included. Elements should already be types JSONArray can
 * serialise (strings, numbers, booleans, JSONObject, JSONArray).
 */
fun <T : Any?> List<T>.toJsonArray(): JSONArray {
    val jsonArray = JSONArray()
    for (elem in this) {
        jsonArray.put(elem)
    }
    return jsonArray
}

/**
 * Any value other than the six listed returns defaultMode, which may itself be null.
 */
fun toPorterDuffMode(value: Int, defaultMode: PorterDuff.Mode?): PorterDuff.Mode? {
    return when (value) {
        3 -> PorterDuff.Mode.SRC_OVER
        5 -> PorterDuff.Mode.SRC_IN
        9 -> PorterDuff.Mode.SRC_ATOP
        14 -> PorterDuff.Mode.MULTIPLY
        15 -> PorterDuff.Mode.SCREEN
        16 -> PorterDuff.Mode.ADD
        else -> defaultMode
    }
}

/**
 * Null when either the colors or the mode is missing. Otherwise the drawable's current state picks
 * the color; if no state entry matches, the 0 passed here is used, which is fully transparent.
 */
fun getColorForState(drawable: Drawable, stateColors: ColorStateList?, tintMode: PorterDuff.Mode?): PorterDuffColorFilter? {
    if (stateColors == null || tintMode == null) {
        return null
    }
    val color = stateColors.getColorForState(drawable.state, 0)
    return PorterDuffColorFilter(color, tintMode)
}

/**
 * Wraps Firebase's LibraryVersionComponent so a library name and version can be registered as a
 * Firebase component.
 */
fun createLibraryVersionComponent(name: String, version: String): Component<*> {
    return LibraryVersionComponent.create(name, version)
}

/**
 * Boxed classes are compared through javaObjectType, so a primitive int class (Int::class.java)
 * does not match and falls back to TEXT. java.sql.Time is stored as INTEGER, and any unlisted type
 * also becomes TEXT.
 */
fun sqlTypeOf(fieldType: Class<*>): String {
    var sqlType: String
    if (fieldType == String::class.java) {
        sqlType = "TEXT"
    } else if (fieldType == Int::class.javaObjectType) {
        sqlType = "INTEGER"
    } else if (fieldType == Time::class.java) {
        sqlType = "INTEGER"
    } else if (fieldType == Long::class.javaObjectType) {
        sqlType = "INTEGER"
    } else if (fieldType == Double::class.javaObjectType) {
        sqlType = "REAL"
    } else if (fieldType == Float::class.javaObjectType) {
        sqlType = "REAL"
    } else if (fieldType == Boolean::class.javaObjectType) {
        sqlType = "NUMERIC"
    } else {
        sqlType = "TEXT"
    }
    return sqlType
}

/**
 * Builds "name TYPE,name TYPE" for a CREATE TABLE body. With fields of names a (String) and b
 * (Long), it gives "a TEXT,b INTEGER".
 */
fun columnDefinitions(vararg fields: MetricField): String {
    val columns = StringBuilder()
    for (field in fields) {
        val fieldName = field.getName()
        columns.append(fieldName)
                .append(" ")
                .append(sqlTypeOf(field.getType()))
                .append(",")
    }
    // Drops the trailing comma. With no fields, the builder is empty and deleting at index -1
    // throws StringIndexOutOfBoundsException, so every caller must pass at least one field.
    columns.deleteCharAt(columns.length - 1)
    return columns.toString()
}

/**
 * Creates one SQLite ADD COLUMN statement per field that is new in the upgrade. Fields are emitted
 * in the order given.
 */
fun buildAlterStatements(
        maxTargetVersion: Int,
        minStartingVersion: Int,
        tableName: String,
        vararg fields: MetricField
): List<String> {
    val statements = ArrayList<String>()
    for (field in fields) {
        // The window is half-open: minStartingVersion < added ≤ maxTargetVersion. Upgrading from
        // 3012000 to 3065000 adds a field added in 3065000 but not one added in 3012000, which the
        // old schema already has.
        if (field.getVersionAdded() <= maxTargetVersion && field.getVersionAdded() > minStartingVersion) {
            statements.add(
                    "alter table $tableName add column ${field.getName()} ${sqlTypeOf(field.getType())}"
            )
        }
    }
    return statements
}

/**
 * On interrupt, the flag is restored so callers and later blocking calls still see it. The sleep
 * may then end early.
 */
fun sleepSafely(millis: Long) {
    try {
        Thread.sleep(millis)
    } catch (e: InterruptedException) {
        Thread.currentThread().name
        Thread.currentThread().interrupt()
    }

}

/**
 * Same as sleepSafely: it can return early on interrupt and keeps the thread's interrupt flag set.
 */
fun sleepQuietly(millis: Long) {
    try {
        Thread.sleep(millis)
    } catch (e: InterruptedException) {
        Thread.currentThread().name
        Thread.currentThread().interrupt()
    }
}

/**
 * A null value is stored as an empty string, not SQL NULL. Types outside the listed branches, such
 * as Short, Byte or enums, are stored as their toString text. The same ContentValues instance is
 * returned so calls can be chained.
 */
fun putValue(values: ContentValues, key: String, value: Any?): ContentValues {
    when (value) {
        null -> values.put(key, "")
        is Double -> values.put(key, value)
        is String -> values.put(key, value)
        is Float -> values.put(key, value)
        is Boolean -> values.put(key, value)
        is Int -> values.put(key, value)
        is Long -> values.put(key, value)
        else -> values.put(key, "" + value)
    }
    return values
}

/**
 * Only one prefix is removed, the double one tried first: "--x" gives "x", "---x" gives "-x", and
 * "--" gives an empty string.
 */
fun stripDashes(command: String?): String? {
    if (command == null) return null
    if (command.startsWith("--")) {
        // Strip --
        return command.substring(2, command.length)
    } else if (command.startsWith("-")) {
        // Strip -
        return command.substring(1, command.length)
    }
    return command
}

fun urlWithQuery(httpUrl: HttpUrl): String {
    val url = httpUrl.encodedPath()
    val queryParams = httpUrl.encodedQuery()
    // '?' and the query are appended only when encodedQuery() returns non-null.
    return if (queryParams == null) url else "$url?$queryParams"
}

/**
 * Computed in double through Math.hypot, which avoids overflow when squaring large differences,
 * then narrowed to float. (0,0) to (3,4) gives 5.0.
 */
fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    val dx = (x2 - x1).toDouble()
    val dy = (y2 - y1).toDouble()
    return Math.hypot(dx, dy).toFloat()
}

/**
 * A null provider returns immediately. Rows are deleted only when the count is strictly greater
 * than limit.
 */
fun trimTable(database: DatabaseProvider?, table: String, limit: Long) {
    if (database == null) {
        return
    }
    val selectCount = "select count(*) from " + table
    var currentRowCount = 0L;
    try {
        // If counting fails, the count stays 0 and the table is left as it is.
        currentRowCount = database.getDatabase().compileStatement(selectCount).simpleQueryForLong()
    } catch (e: Exception) {
    }

    if (currentRowCount > limit) {
        val objectsToDelete = currentRowCount - limit / 2
        // Deletes every row whose _id is below the _id found at zero-based offset objectsToDelete
        // in ascending order. Because ids are ascending, these are the oldest rows. If the offset
        // lies past the last row, the subquery is NULL, the comparison matches nothing and no row
        // is removed.
        val deleteRows = "delete from " + table + " where _id < " + "(select _id from " + table + " order by _id asc limit " + objectsToDelete +
                ", 1)"
        val sqLiteDatabase = database.getDatabase()
        try {
            sqLiteDatabase.execSQL(deleteRows)
        } catch (e: Exception) {
        }

        val db = database.getDatabase()
        try {
            // VACUUM rebuilds the database file to give back the space freed by the delete. It
            // runs only after a trim attempt, and its failures are ignored like the others.
            db.execSQL("vacuum;")
        } catch (e : Exception) {

        }
    }
}

/**
 * Same code grouping as getMobileNetworkType, including 18 as IWLAN and HSPAP as 3.5G, but
 * returning NetworkGeneration. A change to one mapping has to be copied into the other to keep
 * them in step.
 */
fun toNetworkGeneration(networkType: Int): NetworkGeneration {
    return when (networkType) {
        18 -> NetworkGeneration.IWLAN;

        TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetworkGeneration.UNKNOWN;

        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkGeneration.TWO_G;

        TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkGeneration.THREE_G;

        TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkGeneration.THREE_POINT5_G;

        TelephonyManager.NETWORK_TYPE_LTE -> NetworkGeneration.FOUR_G;

        else -> NetworkGeneration.UNKNOWN;
    };
}

/**
 * Finer grouping than getMobileNetworkType. EDGE is TWO_G_P. HSPA, HSDPA, HSUPA, EVDO_B, HSPAP and
 * EHRPD are THREE_G_P. Code 18 has no branch here and gives UNKNOWN.
 */
fun toRadioTechnology(networkType: Int): MobileGeneration {
    return when (networkType) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN -> MobileGeneration.UNKNOWN;

        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> MobileGeneration.TWO_G;

        TelephonyManager.NETWORK_TYPE_EDGE -> MobileGeneration.TWO_G_P;

        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A -> MobileGeneration.THREE_G;

        TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EHRPD -> MobileGeneration.THREE_G_P;

        TelephonyManager.NETWORK_TYPE_LTE -> MobileGeneration.FOUR_G;

        else -> MobileGeneration.UNKNOWN;
    };
}

/**
 * Codes 0 to 18 get fixed labels. Any other code is returned as its decimal text, so 20 gives
 * "20".
 */
fun networkTypeName(networkType: Int): String {
    return when (networkType) {
        0 -> "unknown"
        1 -> "GPRS"
        2 -> "EDGE"
        3 -> "UMTS"
        4 -> "CDMA"
        5 -> "EVDO 0"
        6 -> "EVDO A"
        7 -> "1xRTT"
        8 -> "HSDPA"
        9 -> "HSUPA"
        10 -> "HSPA"
        11 -> "iDEN"
        12 -> "EVDO B"
        13 -> "LTE"
        14 -> "eHRPD"
        15 -> "HSPAP"
        16 -> "GSM"
        17 -> "TD SCDMA"
        18 -> "IWLAN"
        else -> "" + networkType
    }
}

/**
 * Family grouping: 1xRTT, iDEN and eHRPD are mapped to GSM here, and the two EVDO variants plus
 * EVDO_B to EVDO. Code 0 and every code not listed give UNKNOWN.
 */
fun toNetworkTypeFamily(networkType: Int): CellularType {
    return when (networkType) {
        TelephonyManager.NETWORK_TYPE_GPRS -> CellularType.GSM;
        TelephonyManager.NETWORK_TYPE_EDGE -> CellularType.GSM;
        TelephonyManager.NETWORK_TYPE_UMTS -> CellularType.WCDMA;
        TelephonyManager.NETWORK_TYPE_HSDPA -> CellularType.WCDMA;
        TelephonyManager.NETWORK_TYPE_HSUPA -> CellularType.WCDMA;
        TelephonyManager.NETWORK_TYPE_HSPA -> CellularType.WCDMA;
        TelephonyManager.NETWORK_TYPE_CDMA -> CellularType.CDMA;
        TelephonyManager.NETWORK_TYPE_EVDO_0 -> CellularType.EVDO;
        TelephonyManager.NETWORK_TYPE_EVDO_A -> CellularType.EVDO;
        TelephonyManager.NETWORK_TYPE_1xRTT -> CellularType.GSM;
        TelephonyManager.NETWORK_TYPE_HSPAP -> CellularType.WCDMA;
        TelephonyManager.NETWORK_TYPE_IDEN -> CellularType.GSM;
        TelephonyManager.NETWORK_TYPE_EVDO_B -> CellularType.EVDO;
        TelephonyManager.NETWORK_TYPE_LTE -> CellularType.LTE;
        TelephonyManager.NETWORK_TYPE_EHRPD -> CellularType.GSM;
        else -> CellularType.UNKNOWN;
    };
};

/**
 * Same result for every code as toRadioTechnology, written as one branch per code.
 */
fun toNetworkTypeP(networkType: Int): MobileGeneration {
    return when (networkType) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN -> MobileGeneration.UNKNOWN;
        TelephonyManager.NETWORK_TYPE_GPRS -> MobileGeneration.TWO_G;
        TelephonyManager.NETWORK_TYPE_IDEN -> MobileGeneration.TWO_G;
        TelephonyManager.NETWORK_TYPE_EDGE -> MobileGeneration.TWO_G_P;
        TelephonyManager.NETWORK_TYPE_1xRTT -> MobileGeneration.TWO_G;
        TelephonyManager.NETWORK_TYPE_CDMA -> MobileGeneration.TWO_G;
        TelephonyManager.NETWORK_TYPE_UMTS -> MobileGeneration.THREE_G;
        TelephonyManager.NETWORK_TYPE_HSDPA -> MobileGeneration.THREE_G_P;
        TelephonyManager.NETWORK_TYPE_HSUPA -> MobileGeneration.THREE_G_P;
        TelephonyManager.NETWORK_TYPE_HSPA -> MobileGeneration.THREE_G_P;
        TelephonyManager.NETWORK_TYPE_EVDO_0 -> MobileGeneration.THREE_G;
        TelephonyManager.NETWORK_TYPE_EVDO_A -> MobileGeneration.THREE_G;
        TelephonyManager.NETWORK_TYPE_HSPAP -> MobileGeneration.THREE_G_P;
        TelephonyManager.NETWORK_TYPE_EVDO_B -> MobileGeneration.THREE_G_P;
        TelephonyManager.NETWORK_TYPE_EHRPD -> MobileGeneration.THREE_G_P;
        TelephonyManager.NETWORK_TYPE_LTE -> MobileGeneration.FOUR_G;
        else -> MobileGeneration.UNKNOWN;
    }
}

/**
 * 2xx and 4xx both return 0. 3xx, 5xx and anything outside 200–499 return 1. So 404 gives 0, while
 * 503 and 101 give 1.
 */
fun statusCodeCategory(statusCode: Int): Int {
    if (statusCode >= 200 && statusCode <= 299) {
        return 0
    }
    if (statusCode >= 300 && statusCode <= 399) {
        return 1
    }
    if (statusCode >= 400 && statusCode <= 499) {
        return 0
    }
    return 1
}

/**
 * Queries the SDK content provider with the key appended as a path segment and reads the column of
 * the same name from the first row. It returns an empty string when context is null, no row comes
 * back, the column is missing, or anything throws. The cursor is closed in every case.
 */
fun queryStringSetting(context: Context?, key: String): String? {
    var value: String? = ""
    if (context != null) {
        var cursor: Cursor? = null
        try {
            val uri = Uri.withAppendedPath(RaltatiaContentProvider.getContentUri(context), key)
            cursor = context.contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(key))
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }
    }
    return value
}

/**
 * Rows of the helper's table whose columns match values; with no columns, every row. Java callers
 * use AppContext.query(database, helper).
 */
@JvmOverloads
fun <T> Database.query(helper: QueryHelper<T>, columns: List<String> = emptyList(), values: List<String> = emptyList()): List<T> {
    return query(helper, columns, values)
}

fun logError(sourceClass: String, exception: Exception) {
    if (exception.message != null) {
        exception.message
    }
    exception.printStackTrace()
}

/**
 * Order matters. A null context throws, an Activity is swapped for its application context, and
 * appContext is set before any other check, so early exits still leave it set. It returns true
 * only in the process DeviceState reports for isNdcProcess, and false for a known bad device.
 * After a successful check it also returns false.
 */
@Throws(ApiKeyErrorException::class, SdkNotInitialisedException::class)
fun initialiseSdk(paramContext: Context?, encodedKey: EncodedKey, paramBoolean: Boolean): Boolean {
    Process.myPid()
    if (paramContext == null)
        throw SdkNotInitialisedException("Context is null. Use valid Application Context.")
    var context: Context = paramContext
    if (context is Activity) {
        context = context.applicationContext
    }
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
    // Every listed decryption failure, including a bad argument or a null inside the decryptor,
    // becomes ApiKeyErrorException with marker [1].
    try {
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
    // The decrypted text must be JSON holding a client object with string fields hmac, id, secret,
    // code and sentryUrl, and an endpoints object with api and data. The values are read only to
    // validate them. Anything missing or of the wrong type becomes ApiKeyErrorException with
    // marker [2].
    try {
        val keyJson = JSONObject(local)
        var client = keyJson.getJSONObject("client")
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

    // The update task is queued on AsyncTask's serial executor. It runs in the background after
    // earlier serial tasks, and this method does not wait for it.
    ApiKeyUpdateTask(apiKey, paramBoolean).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
    return false
}

/**
 * On a known bad device it returns silently, before the ClientProvider check that can throw. From
 * Android O the job-service variant schedules the retry; older versions use the background-service
 * variant.
 */
@SuppressLint("NewApi")
fun scheduleRemoteConfigRetry(context: Context, paramInt: Int) {
    if (DeviceState.isKnownBadDevice()) return;
    if (ClientProvider.getInstance() == null) throw NullPointerException()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        RemoteConfigRetryJobService.scheduleRetry(context, paramInt)
    } else {
        RemoteConfigRetryBackgroundService.scheduleRetry(context, paramInt)
    }
}

/**
 * A job counts as a duplicate when the matcher accepts the transient extras of any pending SDK job
 * against the new job's extras; the scan stops at the first match. Only jobs passing
 * getPendingSdkJobs' package filter are compared.
 */
fun scheduleIfNotDuplicate(info: JobInfo, scheduler: JobScheduler, matcher: BundleMatcher) {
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
            // JobScheduler replaces any pending job with the same id. A scheduling failure is
            // swallowed, and the job is simply absent.
            scheduler.schedule(info)
            info.id
        } catch (schedulerJobFailed: Exception) {
        }
    } else {
        extrasToString(extras)
    }
}

/**
 * Takes the text before the first '=', upper-cases it in the default locale and looks it up by
 * name, so "abc=1" looks up "ABC". A key without '=' throws StringIndexOutOfBoundsException, and
 * an unknown name throws IllegalArgumentException.
 */
fun parseEnumKey(key: String): CollectorField {
    return CollectorField.valueOf(key.substring(0, key.indexOf("=")).uppercase(Locale.getDefault()))
}



/**
 * A new dispatcher is built on each call. A missing or empty action name, or an unlisted one, does
 * nothing. Most actions are handed to the dispatcher's executor with appContext. ACTION_INIT_SDK
 * and ACTION_NEW_EVENT call the dispatcher directly on the calling thread; a missing
 * extras_sdk_method reads as 0.
 */
fun handleRoutineAction(extras: Bundle, routineManagerInterface: RoutineCallback) {
    "handleRoutineAction() called with: extras = [$extras], routineManagerInterface = [$routineManagerInterface]".toString()
    val dispatcherImpl = CallbackDispatcher(TaskExecutor.getInstance(), routineManagerInterface)
    val actionName = extras.getString("extras_action_name")
    if (!TextUtils.isEmpty(actionName)) {
        when (actionName) {
            "ACTION_INIT_SDK" -> dispatcherImpl.onStatus(extras.getInt("extras_sdk_method"))

            "ACTION_DELETE_ALL" -> dispatcherImpl.executor.execute(DispatchFinished(dispatcherImpl, appContext))

            "ACTION_CANCEL_ALL_JOBS" -> dispatcherImpl.executor.execute(DispatchStop(dispatcherImpl, appContext))

            "ACTION_CANCEL_ALL_ALARMS" -> dispatcherImpl.executor.execute(DispatchCancel(dispatcherImpl, appContext))

            "ACTION_ADD_ROUTINE" -> {
                // A missing extras_routine gives null, which is forwarded as it is.
                val toStart = extras.getSerializable("extras_routine") as Routine?
                dispatcherImpl.executor.execute(DispatchResult(dispatcherImpl, appContext, toStart))
            }
            "ACTION_DELETE_ROUTINE" -> {
                val toDelete = extras.getStringArrayList("extras_routine_name")
                dispatcherImpl.executor.execute(DispatchRoutineList(dispatcherImpl, appContext, toDelete))
            }
            "ACTION_NEW_EVENT" -> {
                // A missing event and DEVICE_BOOT both become REFRESH_BASE_ROUTINES. Every other
                // trigger passes through unchanged.
                var connectionTrigger = extras.getSerializable("extras_event") as ConnectionTrigger?
                if (connectionTrigger == null) connectionTrigger = ConnectionTrigger.REFRESH_BASE_ROUTINES else if (connectionTrigger === ConnectionTrigger.DEVICE_BOOT) connectionTrigger = ConnectionTrigger.REFRESH_BASE_ROUTINES
                val listOfNames = extras.getStringArrayList("extras_routine_name")

                // A missing extras_routine_name list throws NullPointerException here. Each name
                // gets its own dispatch, and an empty list dispatches nothing.
                for (perfTestName in listOfNames!!) {
                    dispatcherImpl.onEventDispatched(connectionTrigger, perfTestName)
                }
            }
            "ACTION_REFRESH_SDK_AFTER_UPDATE" -> {
                // Mode 0 is MODE_PRIVATE. apply() writes to disk asynchronously, but later reads
                // of the same preferences in this process already see 0. The flag check below
                // reads those same preferences, and runSpeed falls back to -1 when absent.
                appContext!!.getSharedPreferences("oscontribution", 0).edit().putLong("config_download_time", 0L).apply()
                dispatcherImpl.executor.execute(DispatchRoutineStarted(dispatcherImpl, appContext, "ui_update_routine"))
                dispatcherImpl.onEventDispatched(ConnectionTrigger.REFRESH_BASE_ROUTINES, null)
                if (appContext!!.getSharedPreferences("oscontribution", 0).getBoolean("pref_data_collection_enabled", false)) {
                    dispatcherImpl.onStatus(appContext!!.getSharedPreferences("oscontribution", 0).getInt("runSpeed", -1))
                }
            }
        }
    }
}

/**
 * Counterpart of handleRoutineAction: it writes the same extras keys. The action is always
 * written, even when null. The other fields are added only when set, so the reader finds their
 * keys missing. The routine names are copied into a new ArrayList, and 5 is only the bundle's
 * initial capacity.
 */
fun toRoutineExtras(params: RoutineServiceParams): Bundle {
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

/**
 * Stores the application context first. The stored key is read back through queryStringSetting,
 * whose failures also yield an empty string, so a failed read is reported as not initialised. The
 * retry is then scheduled with the original context.
 */
@Throws(SdkNotInitialisedException::class)
fun ensureInitialisedAndSchedule(paramContext: Context, paramInt: Int) {
    appContext = paramContext.applicationContext
    if (TextUtils.isEmpty(queryStringSetting(appContext, "api_key")))
        throw SdkNotInitialisedException("Collector SDK not initialised correctly. Did you forget to call initialiseSdk() before this call?")
    scheduleRemoteConfigRetry(paramContext, paramInt)
}

/**
 * Below version 3012000 it returns one CREATE TABLE with an autoincrementing _id and every
 * CoreField column, whatever each field's versionAdded. Otherwise it returns ADD COLUMN statements
 * for CoreFields in the window. Example: from 3000000 it creates; from 3012000 to 3065000 it
 * alters only for fields added after 3012000 up to 3065000.
 */
fun createTableStatements(maxTargetVersion: Int, minStartingVersion: Int, tableName: String): List<String> {
    val statements: List<String>
    if (minStartingVersion < 3012000) {
        val created = ArrayList<String>()
        created.add(
                "CREATE TABLE " +
                        tableName +
                        StringBuilder(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                                .append(columnDefinitions(*CoreField.values()))
                                .append(" )")
                                .toString()
        )
        statements = created
    } else {
        statements =
                buildAlterStatements(
                        maxTargetVersion,
                        minStartingVersion,
                        tableName,
                        *CoreField.values()
                )
    }
    return statements
}

/**
 * Produces only ALTER statements for VersionKey columns, never a CREATE; the table is expected to
 * exist already.
 */
fun alterVersionTableStatements(maxTargetVersion: Int, minStartingVersion: Int, tableName: String): List<String> {
    return buildAlterStatements(maxTargetVersion, minStartingVersion, tableName, *VersionKey.values())
}

/**
 * One column list made of consecutive field groups, whose order sets the column order of the
 * created table. Each group goes through columnDefinitions, so an empty enum would throw. The
 * ServiceStateResult part arrives as ready-made text. Adding a group here does not add upgrade
 * statements; alterTableStatements keeps its own list.
 */
fun allColumnDefinitions(): String {
    return (columnDefinitions(*arrayOf<MetricField>(MeasurementNameField.NAME))
            + ", "
            + columnDefinitions(*TimeField.values())
            + ","
            + columnDefinitions(*LocationField.values())
            + ","
            + columnDefinitions(*ScreenField.values())
            + ","
            + columnDefinitions(*CellSignalField.values())
            + ","
            + ServiceStateResult.joinFieldNames()
            + ","
            + columnDefinitions(*TelephonyField.values())
            + ","
            + columnDefinitions(*SubscriptionField.values())
            + ","
            + columnDefinitions(
        *WifiField.values()
    )
            + ","
            + columnDefinitions(
        *WifiScanField.values()
    )
            + ","
            + columnDefinitions(*DeviceField.values())
            + ","
            + columnDefinitions(*PressureField.values())
            + ","
            + columnDefinitions(*LightSensorField.values())
            + ","
            + columnDefinitions(*HumidityField.values())
            + ","
            + columnDefinitions(*TemperatureField.values())
            + ","
            + columnDefinitions(*BatteryField.values())
            + ","
            + columnDefinitions(*MemoryField.values())
            + ","
            + columnDefinitions(*StorageField.values())
            + ","
            + columnDefinitions(*CallParameterField.values())
            + ","
            + columnDefinitions(*DataUsageField.values())
            + ","
            + columnDefinitions(*CpuField.values())
            + ","
            + columnDefinitions(*AppDataUsageField.values())
            + ","
            + columnDefinitions(*ProximityField.values())
            + ","
            + columnDefinitions(*PowerStatusField.values())
            + ","
            + columnDefinitions(*EsimStatusKey.values())
            + ","
            + columnDefinitions(*NetworkCapabilityKey.values())
            + ","
            + columnDefinitions(*NetworkInterfaceField.values())
            + ","
            + columnDefinitions(*PublicIpField.values())
            + ","
            + columnDefinitions(*TelephonyDisplayField.values())
            + ","
            + columnDefinitions(*app.cell.scan.WifiConnectionResult.WifiField.values(), *app.cell.scan.PowerStateTask.Field.values(),
                *app.cell.scan.AppStateTask.Field.values(), *app.cell.scan.TrafficDeltaProbe.Field.values()))
}

/**
 * The cast works because buildAlterStatements builds an ArrayList. If that function returned
 * another List type, the cast would throw ClassCastException. Statements are collected group by
 * group in this order, with ServiceStateResult supplying its own.
 */
fun alterTableStatements(maxTargetVersion: Int, minStartingVersion: Int, tableName: String): List<String> {
    val statements = buildAlterStatements(
            maxTargetVersion,
            minStartingVersion,
            tableName,
            *TimeField.values()
    ) as ArrayList<String>
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *LocationField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *ScreenField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *CellSignalField.values()
            )
    )
    statements.addAll(ServiceStateResult.fieldNamesList(maxTargetVersion, minStartingVersion, tableName))
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *PressureField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *LightSensorField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *TelephonyField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *SubscriptionField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *WifiField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *WifiScanField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *DeviceField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *CallParameterField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *HumidityField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *BatteryField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *TemperatureField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *StorageField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *MemoryField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *DataUsageField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *CpuField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *AppDataUsageField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *ProximityField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *PowerStatusField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *EsimStatusKey.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *NetworkCapabilityKey.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *NetworkInterfaceField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *PublicIpField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *TelephonyDisplayField.values()
            )
    )
    return statements
}

/**
 * Chooses a value by the VersionKey ordinal, so reordering or inserting VersionKey constants
 * changes which value each column receives. A key that is not a VersionKey throws
 * ClassCastException. Ordinals past 9 give null, which putValue stores as an empty string.
 */
fun getVersionFieldValue(key: MetricField): Any? {
    val ordinal = (key as VersionKey).ordinal
    var intValue = -999
    var release: String? = null
    return when (ordinal) {
        0 -> DeviceState.getVersionCode(appContext)
        1 -> "76.4.9"
        // Ordinals 1 and 2 are fixed values in the code, not read from the device or the
        // configuration.
        2 -> 3065000
        3 -> {
            try {
                release = Build.VERSION.RELEASE
            } catch (e: Exception) {
            }
            release
        }
        4 -> {
            // The SDK level is reported only while ClientProvider has an instance; otherwise this
            // throws NullPointerException.
            if (ClientProvider.getInstance() == null) throw NullPointerException()
            Build.VERSION.SDK_INT
        }
        5 -> DeviceState.getVersionCode(appContext)
        6 -> AppConfig.getInstance().config.content.getStringOr("cohort_id", "")
        // metaId and config_id fall back to -999 when the config JSON lacks the key or holds a
        // value that is not an int. cohort_id and config_hash fall back to an empty string.
        7 -> {
            val config = AppConfig.getInstance().config.content.json
            try {
                intValue = config.getInt("metaId")
            } catch (e: Exception) {
            }
            intValue
        }
        8 -> {
            val config = AppConfig.getInstance().config.content.json
            try {
                intValue = config.getInt("config_id")
            } catch (e: Exception) {
            }
            intValue
        }
        9 -> AppConfig.getInstance().config.content.getStringOr("config_hash", "")
        else -> null
    }
}


/**
 * Writes one entry per VersionKey, named by getName(), into the given ContentValues and returns
 * that same object.
 */
fun fillContentValues(values: ContentValues): ContentValues {
    for (field in VersionKey.values()) {
        putValue(values, field.getName(), getVersionFieldValue(field))
    }
    return values
}

/**
 * Column list for the VersionKey table, in the same order as fillContentValues fills values.
 */
fun dataColumnDefinitions(): String {
    return columnDefinitions(*VersionKey.values())
}

/**
 * TIME is wall-clock milliseconds, which can jump when the user or network changes the clock.
 * NETWORK_ROAMING is 1 or 0, and a missing telephony manager counts as 0. Any other key gives
 * null. DeviceInfo.PROVIDER must be a TelephonyAccess or the cast throws.
 */
fun getCommonFieldValue(key: MetricField): Any? {
    if (key === CommonField.TIME) {
        return System.currentTimeMillis()
    }
    if (key === CommonField.NETWORK_ROAMING) {
        val trManager = (DeviceInfo.PROVIDER as TelephonyAccess).getDefaultManager(appContext)
        return if (trManager != null && trManager.isNetworkRoaming) 1 else 0
    }
    return null
}

/**
 * Uses Application.getAppContext() rather than appContext. Times within a week are shown as
 * abbreviated relative text at minute resolution. Older times switch to a date form, and the
 * output follows the device locale.
 */
fun relativeTime(unixTimestampMs: Long): String {
    return DateUtils.getRelativeDateTimeString(Application.getAppContext(),
            unixTimestampMs,
            DateUtils.MINUTE_IN_MILLIS,
            DateUtils.WEEK_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE).toString()
}
