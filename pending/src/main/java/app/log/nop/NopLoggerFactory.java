/*
 * Factory returning the same shared NopLogger for every name, null included.
 */
package app.log.nop;

public class NopLoggerFactory implements app.log.LoggerFactory {
    @Override
    public app.log.Logger getLogger(final String name) {
        return NopLogger.SILENT;
    }
}
