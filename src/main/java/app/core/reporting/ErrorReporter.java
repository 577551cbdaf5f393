package app.core.reporting;

import app.core.logging.Logger;

/**
 * Crash/error reporter of the task SDK (implemented by app.logging.sentry.SentryLogger). It is
 * handed out as the SDK's Logger (AppSdk.getCrashReporter), so the Logger calls are routed to the
 * reporter's own events: messages as info, errors as error events, exceptions as captures.
 */
public interface ErrorReporter extends Logger {
    /** Sets the reporter up for the given API key (no-op when the key has no reporting URL). */
    void init(String key);

    void error(String message, Exception exception);

    void exception(Throwable throwable);

    void info(String message);

    @Override
    default void log(String message) {
        info(message);
    }

    @Override
    default void logError(Throwable throwable) {
        exception(throwable);
    }

    @Override
    default void logError(String message, Throwable throwable) {
        if (throwable instanceof Exception) {
            error(message, (Exception) throwable);
        } else {
            exception(throwable);
        }
    }

    @Override
    default void logException(Throwable throwable) {
        exception(throwable);
    }
}
