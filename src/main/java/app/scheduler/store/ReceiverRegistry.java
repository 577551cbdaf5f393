package app.scheduler.store;

import android.content.BroadcastReceiver;

import java.util.HashMap;

import sdk.receiver.ReceiverInfo;

/**
 * Maps receiver info to its registered receiver; every access locks the map, so callers on
 * different threads see consistent entries.
 */
public final class ReceiverRegistry implements app.storage.ReceiverRegistry {

    public final HashMap<ReceiverInfo, BroadcastReceiver> receivers = new HashMap();

    @Override
    public void removeReceiver(ReceiverInfo receiverInfo) {
        synchronized (receivers) {
            receivers.remove(receiverInfo);
        }
    }

    @Override
    public BroadcastReceiver getReceiver(ReceiverInfo receiverInfo) {
        BroadcastReceiver broadcastReceiver;
        synchronized (receivers) {
            broadcastReceiver = receivers.get(receiverInfo);
        }
        return broadcastReceiver;
    }

    @Override
    public void putReceiver(ReceiverInfo receiverInfo, BroadcastReceiver broadcastReceiver) {
        synchronized (receivers) {
            receivers.put(receiverInfo, broadcastReceiver);
        }
    }
}
