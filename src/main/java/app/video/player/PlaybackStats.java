package app.video.player;

/**
 * Figures of one playback run; times in ms, -1 when not measured.
 */
public class PlaybackStats {
    public long positionMs = -1L;
    public long loadingTimeMs = -1L;
    public long startingTimeMs = -1L;
    public long totalTimeMs = -1L;
    public long bufferingTimeMs;
    public long pausedTimeMs;
    public String title = "";
    public String author = "";
    public long duration = -1L;
    public int height = -1;
    public int width = -1;
    public String mimeType = "";
    public String codecName = "";
    public int profile = -1;
    public int level = -1;
    public PlaybackSummary summary;
}
