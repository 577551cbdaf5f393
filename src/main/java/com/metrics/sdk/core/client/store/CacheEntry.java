package com.metrics.sdk.core.client.store;

/**
 * A cached MCC/MNC pair (first = MCC, second = MNC) that registered cells are checked against.
 */
public final class CacheEntry {
    public final int first;
    public final int second;

    public CacheEntry(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
