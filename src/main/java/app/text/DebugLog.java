package app.text;

/**
 * String helper of the SDK's logging-style code.
 */
public final class DebugLog {
    private DebugLog() {
    }

    /**
     * A StringBuilder started with the given text (used to build SQL and log lines).
     */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
