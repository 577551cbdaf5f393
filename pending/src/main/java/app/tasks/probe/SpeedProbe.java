package app.tasks.probe;

import lib.speedtest.api.ipc.MeasurementRecord;

public final class SpeedProbe extends MeasurementRecord
{
    /**
     * Which of the three measured phases a probe record belongs to.
     */
    public enum ProbeKind
    {
        PING, DOWNLOAD, UPLOAD
    }
}
