package app.video.player;

/**
 * Quality figures derived from the stats: times in seconds, classes as small codes, -1 when
 * unknown.
 */
public class PlaybackSummary {
    public double startupTime = -1.0;
    public double bufferingRatio = -1.0;
    public double playTime = -1.0;
    public double duration = -1.0;
    public int codec = -1;
    public int profile = -1;
    public int resolution = -1;
}
