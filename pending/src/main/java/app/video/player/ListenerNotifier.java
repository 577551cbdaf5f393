/*
 * Runnable that passes the event's data source to the player callback reached through the owning
 * polling callback.
 */
package app.video.player;

public class ListenerNotifier implements Runnable {

    public final PollingPlayer.Callback owner;
    public final DataSourceTimeSource event;

    public ListenerNotifier(PollingPlayer.Callback callback, DataSourceTimeSource event) {
        this.owner = callback;
        this.event = event;
    }

    @Override
    public void run() {
        owner.player.playerCallback.onPlayerCreated(event.dataSource);
    }
}
