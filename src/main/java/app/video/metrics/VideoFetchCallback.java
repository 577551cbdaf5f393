package app.video.metrics;

import app.net.HostCallback;
import app.video.player.BasePlayer;

/**
 * Stores the resolved address and host name of the media server in the player.
 */
public class VideoFetchCallback implements HostCallback {
    public final BasePlayer player;

    public VideoFetchCallback(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void onResolved(String ipAddress, String cName, String targetHost) {
        player.serverIp = ipAddress;
        player.serverHost = cName;
    }

    @Override
    public void onFailure() {
        player.postEvent("HOST_NOT_RESOLVED", null);
    }
}
