/*
 * Refreshes every shared scanner and gathers their cached results into a composite named
 * ui-update-measurement. It stores that composite on the owning LocationMeasurer and pushes
 * translated UI fields to each registered listener. All scanners are refreshed before any result
 * is read, so the composite reflects one refresh pass.
 */
package app.speedtest.ipc;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

import app.measurement.CompositeResult;
import d.c.a.n.task.ResultTask;
import app.ui.update.fields.UiResultTranslator;
import app.ui.update.fields.UiUpdateListener;
import app.measurement.MeasurementResult;

import java.util.Iterator;

public class ResultNotifier implements Runnable {
    public final LocationMeasurer owner;

    public ResultNotifier(LocationMeasurer measurer) {
        owner = measurer;
    }

    @Override
    public void run() {
        LocationMeasurer measurer = this.owner;

        // Force refresh all components.
        for (ResultTask scanner : measurer.SCANNERS) {
            scanner.perform(null);
        }

        // Build a result from all cached components.
        CompositeResult.Builder bundleBuilder = new CompositeResult.Builder();

        for (ResultTask scanner : measurer.SCANNERS) {
            if (scanner.retrieveResult() != null) {
                MeasurementResult scannerResult = scanner.retrieveResult();
                // Results are keyed by runtime class, so when two scanners yield the same result
                // class only the later one is kept.
                bundleBuilder.results.put(scannerResult.getClass(), scannerResult);
            }
        }

        bundleBuilder.name = "ui-update-measurement";
        measurer.lastResult = new CompositeResult(bundleBuilder);

        String message = "informListeners: " + measurer.listeners + " For result " + measurer.lastResult;

        UiFieldsForOs fields = new UiFieldsForOs(new UiResultTranslator(measurer.lastResult));

        // Iterates a snapshot of the copy-on-write set, so a listener added meanwhile is only
        // notified on the next run.
        Iterator iterator = measurer.listeners.iterator();
        while (iterator.hasNext()) {
            UiUpdateListener listener = (UiUpdateListener) iterator.next();
            listener.update(fields);
        }
    }
}
