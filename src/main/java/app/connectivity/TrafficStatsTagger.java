/*
 * Tags a thread's network traffic through Android TrafficStats on Oreo and later, and does nothing
 * on older versions. startTagging swaps in a fixed tag and saves the old one under the thread's
 * id. stopTagging puts that saved tag back and drops the entry, so the two calls are meant to be
 * made in pairs.
 */
package app.connectivity;

import android.annotation.SuppressLint;
import android.net.TrafficStats;

import java.util.HashMap;

import kotlin.Unit;

import app.core.VersionInfo;

public final class TrafficStatsTagger {
    public final VersionInfo featureFlags;
    /**
     * Maps a thread id to the tag that was in place before startTagging. The map is also the lock
     * that both methods synchronize on.
     */
    public HashMap<Long, Integer> tagThread;

    public TrafficStatsTagger(VersionInfo featureFlags) {
        this.featureFlags = featureFlags;
        this.tagThread = new HashMap<>();
    }

    // Tags the thread's traffic and remembers the tag it had before
    @SuppressLint("NewApi")
    public final void startTagging(Thread thread) {
        if (this.featureFlags.getAtLeastOreo()) {
            synchronized (this.tagThread) {
                // getAndSetThreadStatsTag acts on the calling thread, so the saved tag is whatever
                // that thread had before.
                int previousTag = TrafficStats.getAndSetThreadStatsTag(112233);
                this.tagThread.put(thread.getId(), previousTag);
            }
        }
    }

    // Restores the tag remembered by startTagging
    public final void stopTagging(Thread thread) {
        if (this.featureFlags.getAtLeastOreo()) {
            synchronized (this.tagThread) {
                long id = thread.getId();
                Integer num = this.tagThread.get(id);
                // If no entry was saved by an earlier startTagging, the current tag is left
                // unchanged.
                if (num != null) {
                    TrafficStats.setThreadStatsTag(num);
                    this.tagThread.remove(Long.valueOf(id));
                }
                Unit unit = Unit.INSTANCE;
            }
        }
    }
}
