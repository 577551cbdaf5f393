package app.session.forwarding;

import app.session.events.ListenerSource;
import app.session.events.SessionEventListener;

/**
 * Receives session events and passes each one to an optional delegate, so the delegate can be
 * attached or replaced after registration with the source.
 */
public final class ForwardingListener implements SessionEventListener, ListenerSource.Callback {

    public final ListenerSource<SessionEventListener> source;
    /**
     * May be null; any event that arrives while it is null is dropped, not queued.
     */
    public Listener delegate;

    /**
     * Callbacks the delegate receives, one for each forwarded event with the same arguments in the
     * same order.
     */
    public interface Listener {
        void onMessage(String message);

        void onWarning(String warning);

        void onTrace(String summary, String level, String event);

        void onDetail(String summary, String detail, String event);

        void onEvent(String title, String detail, String other);

        void onPair(String key, String value);

        void onStart();
    }

    public ForwardingListener(ListenerSource<SessionEventListener> source) {
        this.source = source;
    }

    @Override
    public void onStart() {
        // Reading the field once into a local means the null check and the call use the same
        // delegate even if the field is reassigned in between.
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onMessage(String message) {
        // Same single read of the delegate as in onStart; a null delegate drops the message.
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onWarning(String warning) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onWarning(warning);
        }
    }

    @Override
    public void onTrace(String summary, String level, String event) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onTrace(summary, level, event);
        }
    }

    @Override
    public void onPair(String key, String value) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onPair(key, value);
        }
    }

    @Override
    public void onDetail(String summary, String detail, String event) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onDetail(summary, detail, event);
        }
    }

    @Override
    public void onEvent(String title, String detail, String other) {
        Listener listener = this.delegate;
        if (listener != null) {
            listener.onEvent(title, detail, other);
        }
    }

}
