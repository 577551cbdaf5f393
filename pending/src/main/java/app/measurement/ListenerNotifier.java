/*
 * Each single result sends message code 3 from CoreMeasurementListenerService to every Messenger
 * in the shared set. The result data itself is not sent to them.
 */
package app.measurement;

import android.os.Messenger;

import d.c.a.n.task.ResultCallback;

import com.raltatia.datacollection.measurements.CoreMeasurementListenerService;

import app.measurement.MeasurementResult;

import java.util.List;
import java.util.Set;

public class ListenerNotifier implements ResultCallback {
    public final Set messengers;
    public final CoreMeasurementListenerService service;

    public ListenerNotifier(CoreMeasurementListenerService service, Set messengers) {
        this.service = service;
        this.messengers = messengers;
    }

    @Override
    public void onResult(MeasurementResult data) {
        for (Messenger messenger : (Set<Messenger>) this.messengers) {
            CoreMeasurementListenerService.sendMessage(this.service, messenger, 3);
        }
    }

    /**
     * A batch of results sends no message, so clients hear only of results passed one at a time.
     */
    @Override
    public void onResults(List<MeasurementResult> results) {
    }
}
