/*
 * Sets up and starts a reflection runner. The constructor builds a listener from the sink and the
 * runner from the context, then wraps the app's reflection setting in the library config that
 * start passes on.
 */
package sdk.reflection;

import android.content.Context;

import com.raltatia.reflection.ReflectionConfig;
import com.raltatia.reflection.ReflectorListener;
import com.raltatia.reflection.ReflectorRunner;
import com.raltatia.reflection.SystemServiceProvider;

import org.jetbrains.annotations.NotNull;

public final class ReflectionManager {

    public ReflectionConfig config;
    public ReflectorRunner runner;

    /**
     * The parameter type is written in full because the imported ReflectionConfig is a different
     * class with the same simple name.
     */
    public ReflectionManager(Context context, app.config.model.ReflectionConfig config, ReflectionSink sink) {
        ReflectorListener eventListener = createListener(sink);
        SystemServiceProvider appInfo = new SystemServiceProvider(context);
        this.runner = new ReflectorRunner(context, appInfo, eventListener);
        this.config = new ReflectionConfig(config.reflection);
    }

    @NotNull public final ReflectorListener createListener(ReflectionSink sink) {
        return new ReflectorListener() {

        };
    }

    public final void start() {
        runner.start(config);
    }
}
