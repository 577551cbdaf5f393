/*
 * Runs Kotlin functions on a Handler's thread. post wraps the function in a Runnable and queues
 * it, returning before it runs; the boolean from Handler.post is discarded.
 */
package sdk.handler;

import android.os.Handler;

import callback.Runner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HandlerExecutor implements Runner {

    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void post(final Function0<Unit> function) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                function.invoke();
            }
        });
    }
}
