/*
 * Orders TaskInfo elements by executionTime, largest first, by swapping the arguments to
 * compareValues. Non-TaskInfo elements fail the cast.
 */
package app.scheduler.store;

import app.config.model.TaskInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DescendingByValue<T> implements Comparator<T> {
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((TaskInfo)b).executionTime, ((TaskInfo)a).executionTime);
    }
}
