package schedule.monitors;

import schedule.EventMonitor;

/**
 * While started, IntensiveDataTransferReceiver reports INTENSIVE_DATA_TRANSFER_ON (see
 * IntensiveDataTransferReceiver).
 */
public class IntensiveDataTransferOnMonitor implements EventMonitor {
    public static final class Holder {
        public static final IntensiveDataTransferOnMonitor INSTANCE = new IntensiveDataTransferOnMonitor();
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
