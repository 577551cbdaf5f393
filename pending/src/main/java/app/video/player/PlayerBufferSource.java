/*
 * Buffer source whose position is read live from the wrapped player; the timeout resource goes to
 * the base class.
 */
package app.video.player;

import app.core.runtime.BufferSource;
import app.video.resource.Resource;

public class PlayerBufferSource extends BufferSource {

    public final BasePlayer player;

    public PlayerBufferSource(BasePlayer player, Resource timeoutResource) {
        super(timeoutResource);
        this.player = player;
    }

    @Override
    public long getPosition() {
        return player.getCurrentPosition();
    }
}
