/*
 * Receives the outcome of DownloadStep's host lookup: on success it stores the IP and client host
 * in the step's result and emits IP_HOST_DETECTED; on failure it only emits IP_HOST_ERROR.
 */
package app.download.http;

import app.net.HostCallback;

public class IpHostListener implements HostCallback {
    public final DownloadStep task;

    public IpHostListener(DownloadStep task) {
        this.task = task;
    }

    @Override
    public void onFailure() {
        this.task.sendEvent("IP_HOST_ERROR", null);
    }

    @Override
    public void onResolved(String ip, String clientHost, String server) {
        this.task.result.downloadIp = ip;
        this.task.result.downloadHost = clientHost;
        this.task.sendEvent("IP_HOST_DETECTED", null);
    }
}
