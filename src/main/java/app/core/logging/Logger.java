package app.core.logging;

/**
 * The SDK's logging sink: debug messages, caught errors and exceptions. The crash reporter
 * (app.core.reporting.ErrorReporter, e.g. SentryLogger) is one; the config mappers, schedulers
 * and telephony helpers receive one from the service locator.
 */
public interface Logger {
    /** A plain debug/info message. */
    void log(String message);

    /** A caught error without further context. */
    void logError(Throwable throwable);

    /** A caught error with a message saying what failed. */
    void logError(String message, Throwable throwable);

    /** An unexpected exception to be reported. */
    void logException(Throwable throwable);
}
