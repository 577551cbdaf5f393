/*
 * Installs an empty playback callback on the polling player, then dispatches code 4 about once a
 * second until its polling flag turns false.
 */
package app.video.player;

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
            app.util2.AppContext.sleepSafely(1000L);
        }
    }
}
