/*
 * Held-back part of app/util2/AppContext.kt (same facade, JvmName "AppContext"): relativeTime waits only
 * for meteor...speed.Application (getAppContext). Once that compiles, move it into
 * src/main/java/app/util2/AppContext.kt (with these imports) and remove this holding file.
 */
@file:JvmName("AppContext")

package app.util2

import android.text.format.DateUtils
import meteor.test.and.grade.internet.connection.speed.Application

fun relativeTime(unixTimestampMs: Long): String {
    return DateUtils.getRelativeDateTimeString(Application.getAppContext(),
            unixTimestampMs,
            DateUtils.MINUTE_IN_MILLIS,
            DateUtils.WEEK_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE).toString()
}
