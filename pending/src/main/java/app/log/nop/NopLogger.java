/*
 * Logger whose logging methods all have empty bodies, so every call returns at once and its
 * arguments are ignored. getName always answers "NOP". The inherited toString gives
 * "app.log.nop.NopLogger(NOP)".
 */
package app.log.nop;

/**
 * An adaptation of a logging interface that sends all output to /dev/null.
 */
public class NopLogger extends AbstractNopLogger {

    /**
     * Single shared instance that DelegatingLogger and NopLoggerFactory hand out instead of
     * creating new loggers.
     */
    public static final NopLogger SILENT = new NopLogger();

    public String getName() {
        return "NOP";
    }

    /**
     * Each method is final, so a subclass cannot make these calls produce output.
     */
    public final void a(final String text, final Object param) {
    }

    public final void c(final String text, final Object param, final Object param2) {
    }

    public final void e(final String arg0) {
    }

    public final void p(final String text, final Object param) {
    }

    public final void o(final String arg0, final Object arg1, final Object arg2) {
    }

    public final void n(final String arg0) {
    }

    public final void f(final String text, final Object param) {
    }

    public final void k(final String arg0) {
    }

    public final void l(final String arg0) {
    }

    public final void m(final String arg0, final Object arg1, final Object arg2) {
    }

    public final void b(final String text, final Object param) {
    }

    public final void d(final String text, final Throwable throwable) {
    }

    public final void j(final String text, final Throwable throwable) {
    }

    public final void g(final String text, final Throwable throwable) {
    }
}
