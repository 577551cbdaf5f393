/*
 * Speed test result subtype that adds an enum naming ping, download and upload.
 */
package app.tasks.probe;

import app.speedtest.ipc.SpeedTestResult;

public final class SpeedProbe extends SpeedTestResult
{
    public enum ProbeKind
    {
        PING, DOWNLOAD, UPLOAD
    }
}
