package schedule.monitors;

import schedule.EventMonitor;

/**
 * While started, IntensiveDataTransferReceiver reports INTENSIVE_DATA_TRANSFER_OFF (see
 * IntensiveDataTransferReceiver).
 */
public class IntensiveDataTransferOffMonitor implements EventMonitor {
    public static final class Holder {
        public static final IntensiveDataTransferOffMonitor INSTANCE = new IntensiveDataTransferOffMonitor();
    }

    public volatile boolean monitoring;

    @Override
    public void startMonitoring() {
        monitoring = true;
    }

    @Override
    public void stopMonitoring() {
        monitoring = false;
    }
}
