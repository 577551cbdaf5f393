/*
 * Time source reporting the wrapped player's current position; the timeout resource goes to the
 * base class.
 */
package app.video.player;

import app.core.runtime.TimeSource;
import app.video.resource.Resource;

public class PlayerTimeSource extends TimeSource {

    public final BasePlayer player;

    public PlayerTimeSource(BasePlayer player, Resource timeoutResource) {
        super(timeoutResource);
        this.player = player;
    }

    @Override
    public long getPosition() {
        return player.getCurrentPosition();
    }
}
