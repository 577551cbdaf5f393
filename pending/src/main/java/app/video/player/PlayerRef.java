/*
 * Listener that only holds a reference to a player.
 */
package app.video.player;

import app.core.events.Listener;

public class PlayerRef implements Listener {

    public final BasePlayer player;

    public PlayerRef(BasePlayer player) {
        this.player = player;
    }

}
