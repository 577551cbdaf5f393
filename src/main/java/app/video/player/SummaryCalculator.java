package app.video.player;

/**
 * Shared instance, created on first use by VideoMetadataTask.
 */
public class SummaryCalculator {
    public static SummaryCalculator instance;
}
