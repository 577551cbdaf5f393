package app.video.player;

/**
 * Receives a position read from the player, -1 when it could not be read.
 */
public interface PositionListener {
    void onPosition(long position);
}
