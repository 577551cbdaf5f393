package app.scheduler.store;

import java.util.ArrayList;
import java.util.List;

import app.storage.PendingIdStore;
import app.storage.TimestampFormatter;
import kotlin.collections.CollectionsKt;

/**
 * Keeps the most recent ids with insertion times, bounded to 10 entries.
 */
public final class ResultLog implements PendingIdStore {

    public final ArrayList<ResultData> entries;
    public final TimestampFormatter clock;

    public ResultLog(TimestampFormatter timestampFormatter) {
        this.clock = timestampFormatter;
        this.entries = new ArrayList();
    }

    @Override
    public void addId(long j) {
        synchronized (entries) {
            if (clock == null) {
                // Throws a NullPointerException when constructed with a null formatter, even
                // though the time comes from the system clock.
                throw null;
            }
            entries.add(new ResultData(j, System.currentTimeMillis()));
            trimEntries();
        }
    }

    @Override
    public List<Long> getIds() {
        // Iterates under the same lock as add and trim.
        synchronized (entries) {
            ArrayList<Long> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (ResultData data : entries) {
                arrayList.add(Long.valueOf(data.id));
            }
            return arrayList;
        }
    }

    // Keeps only the 10 most recent entries.
    public final void trimEntries() {
        synchronized (entries) {
            // Example: with 13 entries, drop(3) keeps the last 10, oldest removed first.
            if (entries.size() > 10) {
                int size = entries.size() - 10;
                List drop = CollectionsKt.drop(entries, size);
                entries.clear();
                entries.addAll(drop);
            }
        }
    }

    @Override
    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Value type; equality and hash use both id and time, so the same id added twice yields
     * distinct entries.
     */
    public static final class ResultData {
        public final long id;
        public final long insertedAt;

        public ResultData(long j, long j2) {
            this.id = j;
            this.insertedAt = j2;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ResultData)) {
                return false;
            }
            ResultData resultData = (ResultData) obj;
            if (this.id == resultData.id && this.insertedAt == resultData.insertedAt) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            long j = this.id;
            long j2 = this.insertedAt;
            return (((int) (j ^ (j >>> 32))) * 31) + ((int) (j2 ^ (j2 >>> 32)));
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("ResultData(id=");
            builder.append(this.id);
            builder.append(", insertedAt=");
            builder.append(this.insertedAt);
            builder.append(")");
            return builder.toString();
        }
    }
}
