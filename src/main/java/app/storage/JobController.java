/*
 * Declares a controller exposing a DeviceLocation state, start, stop and cancelAll, and two
 * separately managed observer sets: state listeners and completion callbacks.
 */
package app.storage;

import app.config.model.DeviceLocation;

public interface JobController {
    DeviceLocation getState();

    boolean hasListener(StateListener listener);

    boolean hasCallback(CompletionCallback callback);

    void addListener(StateListener listener);

    void addCallback(CompletionCallback callback);

    void removeListener(StateListener listener);

    void removeCallback(CompletionCallback callback);

    void cancelAll();

    void start();

    void stop();

    /**
     * Receives the new state as an argument, whereas CompletionCallback receives nothing.
     */
    interface StateListener {
        void onStateChanged(DeviceLocation state);
    }

    interface CompletionCallback {
        void onComplete();
    }
}
