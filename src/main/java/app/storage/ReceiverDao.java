/*
 * Declares the persisted ReceiverInfo store that ReceiverRegistrar checks before adding or
 * removing.
 */
package app.storage;

import sdk.receiver.ReceiverInfo;

public interface ReceiverDao {
    int remove(ReceiverInfo info);

    long add(ReceiverInfo info);

    boolean exists(ReceiverInfo info);
}
