/*
 * Applies the same ascending executionTime order as AscendingByValue. TaskDataProvider uses this
 * one for scheduled tasks and AscendingByValue for running tasks.
 */
package app.scheduler.store;

import app.config.model.TaskInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class AscendingByValueSecond<T> implements Comparator<T> {
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((TaskInfo)a).executionTime, ((TaskInfo)b).executionTime);
    }
}
