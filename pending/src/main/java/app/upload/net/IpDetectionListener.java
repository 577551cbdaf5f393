/*
 * Stores the client IP and host from detection into the upload task's result and logs either a
 * detected or an error event; the ISP value is not kept.
 */
package app.upload.net;

import app.speedtest.sdk.core.device.IpHostListener;

public class IpDetectionListener implements IpHostListener {
    public final UploadTask task;

    public IpDetectionListener(UploadTask task) {
        this.task = task;
    }

    @Override
    public void onDetected(String clientIp, String clientHost, String isp) {
        task.result.clientIp = clientIp;
        task.result.clientHost = clientHost;
        UploadTask.logEvent(task, "IP_HOST_DETECTED", null);
    }

    @Override
    public void onError() {
        UploadTask.logEvent(task, "IP_HOST_ERROR", null);
    }
}
