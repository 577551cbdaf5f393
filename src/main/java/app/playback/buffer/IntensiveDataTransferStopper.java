/*
 * Stops intensive data transfer by setting the receiver's shared stop flag, or on finish by
 * broadcasting the off action before running the inherited finish notification.
 */
package app.playback.buffer;

import android.content.Intent;

import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

import app.measurement.FinishNotifier;
import app.util2.AppContext;

public class IntensiveDataTransferStopper extends FinishNotifier {
    public void setStopRequested() {
        // A missing receiver instance throws a NullPointerException before the flag is set.
        if (IntensiveDataTransferReceiver.getInstance() == null) {
            throw null;
        }
        IntensiveDataTransferReceiver.stopRequested.set(true);
    }

    @Override
    public void notifyFinish() {
        Intent intent = new Intent(AppContext.appContext, IntensiveDataTransferReceiver.class);
        intent.setAction("com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF");
        AppContext.appContext.sendBroadcast(intent);
        super.notifyFinish();
    }
}
