/*
 * Declares a ReceiverInfo-keyed store of live BroadcastReceiver instances; ReceiverRegistrar
 * treats a present entry as already registered.
 */
package app.storage;

import android.content.BroadcastReceiver;

import sdk.receiver.ReceiverInfo;

public interface ReceiverRegistry {
    BroadcastReceiver getReceiver(ReceiverInfo info);

    void putReceiver(ReceiverInfo info, BroadcastReceiver receiver);

    void removeReceiver(ReceiverInfo info);
}
