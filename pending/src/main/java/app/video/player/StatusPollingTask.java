package app.video.player;

/**
 * Dispatches status event 4 to the owner once a second while polling is true.
 */
public class StatusPollingTask implements Runnable {

    public final PollingPlayer owner;

    public StatusPollingTask(PollingPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.pollingCallback = new PlaybackCallback() {};

        while (owner.polling) {
            owner.dispatch(4, null);
            d.b.a.d.w.v.A0(1000L);
        }
    }
}
