/*
 * Orders TaskInfo elements by executionTime, smallest first, using Kotlin's compareValues. An
 * element that is not a TaskInfo fails its cast.
 */
package app.scheduler.store;

import app.config.model.TaskInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class AscendingByValue<T> implements Comparator<T> {
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((TaskInfo)a).executionTime, ((TaskInfo)b).executionTime);
    }
}
