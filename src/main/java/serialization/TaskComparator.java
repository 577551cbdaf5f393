package serialization;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import task.JobResultCallback;

public final class TaskComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        // Every element must be a JobResultCallback or the cast throws ClassCastException. Null
        // sort keys order before non-null ones.
        return ComparisonsKt.compareValues(((JobResultCallback) a).getSortKey(),
                ((JobResultCallback) b).getSortKey());
    }

}
