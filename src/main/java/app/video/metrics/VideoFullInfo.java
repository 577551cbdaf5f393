/*
 * Plain holder of seven playback figures in public fields that all start at zero, with a toString
 * listing them in declaration order inside VideoFullInfo{...}.
 */
package app.video.metrics;

public class VideoFullInfo {
    public double initialBufferTime;
    public double stallingRatio;
    public double videoPlayDuration;
    public double videoBitrate;
    public int videoResolution;
    public int videoCode;
    public int videoCodeProfile;

    public VideoFullInfo() {
    }

    @Override
    public String toString() {
        // Values use Java's default number formatting, so an unset double prints as 0.0 and an
        // unset int as 0.
        StringBuilder builder = new StringBuilder("VideoFullInfo{");
        builder.append("initialBufferTime=").append(this.initialBufferTime);
        builder.append(", stallingRatio=").append(this.stallingRatio);
        builder.append(", videoPlayDuration=").append(this.videoPlayDuration);
        builder.append(", videoBitrate=").append(this.videoBitrate);
        builder.append(", videoResolution=").append(this.videoResolution);
        builder.append(", videoCode=").append(this.videoCode);
        builder.append(", videoCodeProfile=").append(this.videoCodeProfile);
        builder.append('}');
        return builder.toString();
    }
}
