/*
 * Immutable holder that pairs a plain Executor with a SafeExecutor, exposed as executor and
 * dispatcher.
 */
package app.network.telephony;

import java.util.concurrent.Executor;

import app.net.detect.SafeExecutor;

public final class ExecutorBundle {


    public ExecutorBundle(Executor executor, SafeExecutor safeExecutor) {
        this.executor = executor;
        this.dispatcher = safeExecutor;
    }
    public final Executor executor;
    public final SafeExecutor dispatcher;

}
