package app.secrets.crash

import app.core.reporting.ErrorReporter

/**
 * Sends uncaught exceptions of the SDK process to the crash reporter.
 */
class CrashCatcher(private val reporter: ErrorReporter) {
    fun report(throwable: Throwable) {
        try {
            reporter.exception(throwable)
        } catch (e: Exception) {
            // Reporting must not hide the original crash.
        }
    }
}
