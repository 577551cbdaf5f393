/*
 * State a bound-service client shares with its subclass: its context, a connection flag, the
 * current event callback and a hook run after connecting.
 */
package app.jobresult.bind;

import android.content.Context;

public abstract class BoundServiceClient<T> {
    public boolean connected;
    public T callback;
    public final Context context;
    public ConnectedCallback connectedCallback;

    public BoundServiceClient(Context context2) {
        context = context2;
    }

    public interface ConnectedCallback {
        void onConnected();
    }
}
