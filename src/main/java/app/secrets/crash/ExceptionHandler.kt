package app.secrets.crash

/**
 * Default uncaught-exception handler: reports, then hands the crash on to the previous handler.
 */
class ExceptionHandler(private val catcher: CrashCatcher) : Thread.UncaughtExceptionHandler {
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        catcher.report(throwable)
        previous?.uncaughtException(thread, throwable)
    }
}
