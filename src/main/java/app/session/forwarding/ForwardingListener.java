/*
 * Relays job events from a JobResultBinder to one optional Listener. start registers this object
 * as the binder's callback and connected callback, reset clears both, and stop unbinds the service
 * while it is connected. Each incoming event reaches the listener only while delegate is set and
 * is dropped otherwise. Two names shift on the way: the binder's onJobResult reaches the
 * listener's onJobData, and onJobFinished reaches the listener's onJobResult.
 */
package app.session.forwarding;

import android.content.Context;

import app.jobresult.bind.BoundServiceClient;
import app.jobresult.bind.JobResultBinder;
import app.jobresult.bind.JobResultCallback;

public final class ForwardingListener implements JobResultCallback, BoundServiceClient.ConnectedCallback {

    public final JobResultBinder source;
    /**
     * Assigned from outside and may be null or replaced at any time; each handler reads it once
     * into a local before the null check.
     */
    public Listener delegate;

    public interface Listener {
        void onJobStarted(String taskId);

        void onJobFailed(String taskId);

        void onJobData(String taskId, String jobId, String result);

        void onJobProgress(String taskId, String jobId, String value);

        void onJobResult(String taskId, String jobId, String result);

        void onJobLog(String taskId, String event);

        void onStart();
    }

    public ForwardingListener(JobResultBinder source) {
        this.source = source;
    }

    /** Receives the source's job events and hears when it connects. */
    public void start() {
        // The binder holds one callback of each kind, so this replaces any object registered
        // before and only the latest started listener receives events.
        source.callback = this;
        source.connectedCallback = this;
    }

    /** Unbinds from the job result service; its listener is unregistered there. */
    public void stop() {
        if (source.connected) {
            source.context.unbindService(source.connection);
            // onServiceDisconnected is called by hand because unbindService does not itself
            // deliver that callback; the null stands in for the component name.
            source.connection.onServiceDisconnected(null);
        }
    }

    /** Detaches from the source, so it forwards nothing more here. */
    public void reset() {
        source.callback = null;
        source.connectedCallback = null;
    }

    public Context getContext() {
        return source.context;
    }

    @Override
    public void onConnected() {
        Listener listener = this.delegate;
        if (listener != null) {
            // Fires on every connection the binder reports, so a reconnect calls onStart again.
            listener.onStart();
        }
    }

    @Override
    public void onJobStarted(String message) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onJobStarted(message);
        }
    }

    @Override
    public void onJobFailed(String warning) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onJobFailed(warning);
        }
    }

    @Override
    public void onJobResult(String summary, String level, String event) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onJobData(summary, level, event);
        }
    }

    @Override
    public void onJobLog(String key, String value) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onJobLog(key, value);
        }
    }

    @Override
    public void onJobProgress(String summary, String detail, String event) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onJobProgress(summary, detail, event);
        }
    }

    @Override
    public void onJobFinished(String title, String detail, String other) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onJobResult(title, detail, other);
        }
    }

}
