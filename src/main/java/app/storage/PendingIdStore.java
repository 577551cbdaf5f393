/*
 * Declares a store of long ids that can be appended, listed and cleared.
 */
package app.storage;

import java.util.List;

public interface PendingIdStore {
    void clear();

    List<Long> getIds();

    void addId(long id);
}
