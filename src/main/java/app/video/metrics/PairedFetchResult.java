package app.video.metrics;

/**
 * A video-only stream URL (body) with the audio stream URL played alongside it.
 */
public class PairedFetchResult extends FetchResult {
    public String audio;

    public PairedFetchResult(String video, String audio) {
        super(video);
        this.audio = audio;
    }
}
