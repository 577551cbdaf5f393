package app.download.http;

import app.net.HostCallback;

public class IpHostListener implements HostCallback {
    public final DownloadStep task;

    public IpHostListener(DownloadStep task) {
        this.task = task;
    }

    @Override
    public void onHostError() {
        this.task.sendEvent("IP_HOST_ERROR", null);
    }

    @Override
    public void onHostDetected(String ip, String clientHost, String server) {
        this.task.result.downloadIp = ip;
        this.task.result.downloadHost = clientHost;
        this.task.sendEvent("IP_HOST_DETECTED", null);
    }
}
