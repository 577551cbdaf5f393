/*
 * Keeps BroadcastReceivers registered with the application context: a fixed list registered and
 * unregistered in bulk, and receivers created on demand for trigger types. A trigger type is
 * mapped to a ReceiverInfo, which keys two records: the registry, holding live receiver instances,
 * and the DAO, holding persisted entries. register and unregister update both records and the
 * system registration together. registerAll, unregisterAll, register and unregister all hold the
 * DAO object's monitor, so bulk and per-trigger changes never interleave.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import app.core.AppSdk;
import app.job.trigger.Trigger;
import app.storage.ReceiverDao;
import app.storage.ReceiverRegistry;
import sdk.mapping.ReceiverTypeMapper;
import sdk.receiver.IntentFilterProvider;
import sdk.receiver.ReceiverFactory;
import sdk.receiver.ReceiverInfo;

import java.util.List;

import kotlin.Unit;

public final class ReceiverRegistrar {
    public final Context context;
    public final ReceiverFactory receiverFactory;
    public final ReceiverDao receiverDao;
    public final ReceiverRegistry receiverRegistry;
    public final ReceiverTypeMapper infoResolver;
    /**
     * Iterated in list order by registerAll and unregisterAll; these entries never go into the
     * registry or the DAO.
     */
    public final List<ReceiverEntry> receivers;

    public ReceiverRegistrar(Context context,
                               ReceiverFactory receiverFactory,
                               ReceiverDao receiverDao,
                               ReceiverRegistry receiverRegistry,
                               ReceiverTypeMapper infoResolver,
                               List<ReceiverEntry> receivers) {
        this.context = context;
        this.receiverFactory = receiverFactory;
        this.receiverDao = receiverDao;
        this.receiverRegistry = receiverRegistry;
        this.infoResolver = infoResolver;
        this.receivers = receivers;
    }

    public final void registerAll() {
        synchronized (receiverDao) {
            for (ReceiverEntry receiver : receivers) {
                // Entries with a priority of 23 or more are registered only when the SDK check passes
                if (receiver.priority >= 23) {
                    if (AppSdk.instance.getDeviceSdk().getAtLeastMarshmallow()) {
                        registerReceiver2(receiver.receiver);
                    }
                    continue;
                }
                registerReceiver2(receiver.receiver);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * The cast to IntentFilterProvider happens before the try, so a receiver lacking that
     * interface fails with ClassCastException rather than being skipped; an
     * IllegalArgumentException from registration is caught and dropped, so one failing receiver
     * does not stop registerAll's loop.
     */
    public final void registerReceiver2(BroadcastReceiver receiver) {
        String tag = receiver.getClass().getName();
        IntentFilterProvider filterProvider = (IntentFilterProvider) receiver;
        try {
            context.getApplicationContext().registerReceiver(receiver, filterProvider.getIntentFilter());
        } catch (IllegalArgumentException e) {
            tag = receiver.getClass().getName();
            e.toString();
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not currently registered;
     * catching it makes a repeated unregister, or one for a receiver that never registered, do
     * nothing.
     */
    public final void unregisterReceiver2(BroadcastReceiver receiver) {
        String tag = receiver.getClass().getName();
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
            tag = receiver.getClass().getName();
        } catch (IllegalArgumentException e) {
            tag = receiver.getClass().getName();
            e.toString();
        }
    }

    public final void unregisterAll() {
        synchronized (receiverDao) {
            for (ReceiverEntry receiver : receivers) {
                unregisterReceiver2(receiver.receiver);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    public final void register(Trigger trigger) {
        synchronized (receiverDao) {
            ReceiverInfo receiverInfo = infoResolver.convert(trigger.getTriggerType());
            String tag = "Try to register " + receiverInfo;
            if (receiverInfo != null) {
                // A registry hit means the receiver is already live, so it is reused and not
                // registered again; e.g. a second register call for the same trigger type finds it
                // here, sees the DAO row exists, and changes nothing.
                BroadcastReceiver receiver = receiverRegistry.getReceiver(receiverInfo);
                boolean isRegistered = receiver != null;
                if (receiver == null) {
                    receiver = receiverFactory.createReceiver(receiverInfo);
                }

                // The DAO row is written even when the receiver was already live, so a registry
                // entry whose row is missing gets its row back.
                boolean exists = receiverDao.exists(receiverInfo);
                if (!exists) {
                    receiverDao.add(receiverInfo);
                }
                if (!isRegistered) {
                    receiver.getClass().getSimpleName();
                    receiverRegistry.putReceiver(receiverInfo, receiver);
                    registerReceiver2(receiver);

                }
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    public final void unregister(Trigger trigger) {
        synchronized (receiverDao) {
            ReceiverInfo receiverInfo = infoResolver.convert(trigger.getTriggerType());
            // Triggers with no mapping or no persisted row are ignored, so the DAO row gates
            // unregistration.
            if (receiverInfo != null && receiverDao.exists(receiverInfo)) {
                BroadcastReceiver receiver = receiverRegistry.getReceiver(receiverInfo);
                if (receiver != null) {
                    receiverRegistry.removeReceiver(receiverInfo);
                    unregisterReceiver2(receiver);
                } else {
                    String tag = "Receiver type for " + trigger.getTriggerType() + " not registered";
                }
                // The persisted row is removed whether or not a live receiver was found, so a row
                // without an in-memory receiver is still cleared.
                receiverDao.remove(receiverInfo);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Pairs a statically listed receiver with the priority that registerAll compares against its
     * threshold.
     */
    public static final class ReceiverEntry {
        public final BroadcastReceiver receiver;
        public final int priority;

        public ReceiverEntry(BroadcastReceiver receiver, int priority) {
            this.receiver = receiver;
            this.priority = priority;
        }

        // Bit 2 of defaultsMask selects the default priority of -1
        public ReceiverEntry(BroadcastReceiver receiver, int priority, int defaultsMask) {
            // E.g. mask 3 gives 3 & 2 = 2, so priority becomes -1 and registerAll registers the
            // entry without the SDK check; mask 1 gives 0 and keeps the passed priority.
            priority = (defaultsMask & 2) != 0 ? -1 : priority;
            this.receiver = receiver;
            this.priority = priority;
        }
    }
}
