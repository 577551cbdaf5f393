/*
 * Probes the player's video URL for size and duration with MediaMetadataRetriever, and for mime
 * type, profile, level and decoder name with MediaExtractor and MediaCodec, then copies these and
 * the title and author into the stats. Probing runs only for a non-empty URL with metadata
 * enabled, and each probe swallows its failures so the stats step still runs. With a callback it
 * also builds a PlaybackSummary, hands the stats to the owner's listener and resets the owner's
 * per-video state.
 */
package app.video.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import app.cache.ClientProvider;

import java.io.IOException;
import java.util.Collections;

public class VideoMetadataTask implements Runnable {

    public final BasePlayer player;
    public final PlaybackStats stats;
    /**
     * Optional; when present it must be a BasePlayer.MetadataCallback, whose player gets the
     * summary and the reset.
     */
    public final BasePlayer.Callback callback;

    public VideoMetadataTask(BasePlayer player, PlaybackStats stats, BasePlayer.Callback callback) {
        this.player = player;
        this.stats = stats;
        this.callback = callback;
    }

    @Override
    public void run() {
        BasePlayer player = this.player;
        String url = player.videoUrl;
        // Declared outside the extractor block so the finally clause can release a decoder created
        // inside it.
        MediaCodec codec = null;
        if (!TextUtils.isEmpty(url) && player.config.isMetadataEnabled()) {
            PlaybackListener listener = player.listener;
            if (listener != null) {
                listener.onGettingInformation();
            }
            player.postEvent("GETTING_INFORMATION", null);
            ClientProvider.getInstance();
            // Each SDK_INT check gates calls available only from that Android API level; older
            // devices skip that probe and keep the current field values.
            if (Build.VERSION.SDK_INT >= 14) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    Thread.currentThread();
                    // Opens the remote URL with no extra headers; a RuntimeException here skips
                    // both size and duration.
                    retriever.setDataSource(url, Collections.<String, String>emptyMap());
                    try {
                        // keys 19 and 18 are the video height and width
                        int height = Integer.parseInt(retriever.extractMetadata(19));
                        // A missing value comes back null and, like non-numeric text, makes
                        // parsing throw NumberFormatException, leaving the size unchanged.
                        player.setVideoSize(Integer.parseInt(retriever.extractMetadata(18)), height);
                    } catch (NumberFormatException ignored) {
                    }
                    try {
                        // Stored in milliseconds; the summary later divides it by 1000.
                        player.duration = Long.parseLong(retriever.extractMetadata(9));
                    } catch (NumberFormatException ignored) {
                    }
                } catch (RuntimeException ignored) {
                } finally {
                    Thread.currentThread();
                    try {
                        // Released in finally so the retriever is freed even after a failed
                        // setDataSource.
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }
            }
            ClientProvider.getInstance();
            if (Build.VERSION.SDK_INT >= 16) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(url);
                    // A mime type is taken only while none is set, and only if it starts with
                    // video/, so tracks audio/mp4a-latm then video/avc yield video/avc.
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat trackFormat = extractor.getTrackFormat(i);
                        if (TextUtils.isEmpty(player.mimeType) && trackFormat.containsKey("mime")) {
                            String mime = trackFormat.getString("mime");
                            if (mime.startsWith("video/")) {
                                player.mimeType = mime;
                            }
                        }
                        // Profile and level are read only once a mime type is known and while
                        // still -1, so the pass that finds the video mime also reads that track's
                        // values.
                        if (!TextUtils.isEmpty(player.mimeType) && player.profile == -1) {
                            ClientProvider.getInstance();
                            if (Build.VERSION.SDK_INT >= 21 && trackFormat.containsKey("profile")) {
                                player.profile = trackFormat.getInteger("profile");
                            }
                        }
                        if (!TextUtils.isEmpty(player.mimeType) && player.level == -1) {
                            ClientProvider.getInstance();
                            if (Build.VERSION.SDK_INT >= 23 && trackFormat.containsKey("level")) {
                                player.level = trackFormat.getInteger("level");
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(player.mimeType)) {
                        ClientProvider.getInstance();
                        if (Build.VERSION.SDK_INT >= 18) {
                            // The decoder is created only to read its name; the finally block
                            // releases it.
                            codec = MediaCodec.createDecoderByType(player.mimeType);
                            player.codecName = codec.getName();
                        }
                    }
                } catch (IOException | IllegalArgumentException ignored) {
                } finally {
                    extractor.release();
                    if (codec != null) {
                        codec.release();
                    }
                }
            }
        }

        // Filled even when no probing happened, so stats then carry the player's current or
        // default values.
        PlaybackStats stats = this.stats;
        stats.title = player.title;
        stats.author = player.author;
        stats.duration = player.duration;
        stats.height = player.videoHeight;
        stats.width = player.videoWidth;
        stats.mimeType = player.mimeType;
        stats.codecName = player.codecName;
        stats.profile = player.profile;
        stats.level = player.level;

        BasePlayer.Callback callback = this.callback;
        if (callback != null) {
            BasePlayer owner = ((BasePlayer.MetadataCallback) callback).player;
            // Creates the shared SummaryCalculator instance if none exists yet.
            if (SummaryCalculator.instance == null) {
                SummaryCalculator.instance = new SummaryCalculator();
            }
            PlaybackSummary summary = new PlaybackSummary();

            double loading = stats.loadingTimeMs;
            double starting = stats.startingTimeMs;
            double startup = loading + starting;
            // Loading plus starting in seconds, e.g. 1200 + 300 ms gives 1.5; a negative sum gives
            // -1.
            summary.startupTime = startup >= 0.0 ? startup / 1000.0 : -1.0;

            long total = stats.totalTimeMs;
            long buffering = stats.bufferingTimeMs;
            // Play time leaves out buffering, pause, loading and starting; total 10000, buffering
            // 1000, paused 0, loading 1200 and starting 300 leave 7500 ms, a ratio of about 0.133.
            // Zero or negative play time gives -1 instead of dividing by zero.
            double playTime = total - buffering - stats.pausedTimeMs - stats.loadingTimeMs - stats.startingTimeMs;
            if (playTime > 0.0) {
                double bufferingTime = buffering;
                summary.bufferingRatio = bufferingTime / playTime;
            } else {
                summary.bufferingRatio = -1.0;
            }

            double playedTime = stats.totalTimeMs - stats.bufferingTimeMs - stats.pausedTimeMs - stats.loadingTimeMs - stats.startingTimeMs;
            // Same subtraction, in seconds; the example above gives 7.5.
            summary.playTime = playedTime > 0.0 ? playedTime / 1000.0 : -1.0;

            double duration = stats.duration;
            // Milliseconds to seconds; an unknown (-1) or zero duration gives -1.
            summary.duration = duration > 0.0 ? duration / 1000.0 : -1.0;

            String codecName = stats.codecName;
            int codecType;
            // Matched by substring on the uppercased name in this order, first match wins, e.g.
            // c2.android.avc.decoder contains AVC and gives 0; an empty or unmatched name gives
            // -1.
            if (!TextUtils.isEmpty(codecName)) {
                String upper = codecName.toUpperCase();
                if (upper.contains("H263")) {
                    codecType = 3;
                } else if (upper.contains("HEVC")) {
                    codecType = 1;
                } else if (upper.contains("MP4") || upper.contains("MPEG4")) {
                    codecType = 4;
                } else if (upper.contains("VP9")) {
                    codecType = 2;
                } else if (upper.contains("H264") || upper.contains("AVC")) {
                    codecType = 0;
                } else {
                    codecType = -1;
                }
            } else {
                codecType = -1;
            }
            summary.codec = codecType;

            String mimeType = stats.mimeType;
            int profileType;
            if (!TextUtils.isEmpty(mimeType)) {
                int profile = stats.profile;
                // The code depends on both mime and raw profile, e.g. video/avc with profile 1
                // gives 0, 2 gives 1 and any other value 2; an unlisted mime gives -1.
                switch (mimeType) {
                    case "video/x-vnd.on2.vp8":
                        profileType = profile == 1 ? 1 : -1;
                        break;
                    case "video/x-vnd.on2.vp9":
                        profileType = 2;
                        break;
                    case "video/avc":
                        if (profile == 1) {
                            profileType = 0;
                        } else if (profile == 2) {
                            profileType = 1;
                        } else {
                            profileType = 2;
                        }
                        break;
                    case "video/hevc":
                        profileType = 1;
                        break;
                    case "video/mp4v-es":
                        profileType = profile == 8 ? 1 : -1;
                        break;
                    case "video/3gpp":
                        profileType = profile == 1 ? 0 : -1;
                        break;
                    default:
                        profileType = -1;
                        break;
                }
            } else {
                profileType = -1;
            }
            summary.profile = profileType;

            int height = stats.height;
            int resolution;
            // Heights up to 360 give 0 and above 3840 give 5; exactly 480, 720, 1080, 2048 and
            // 3840 give 1 to 5; any other height, such as 540, and any height of 0 or less give
            // -1.
            if (height <= 0) {
                resolution = -1;
            } else if (height < 360) {
                resolution = 0;
            } else if (height > 3840) {
                resolution = 5;
            } else if (height == 360) {
                resolution = 0;
            } else if (height == 480) {
                resolution = 1;
            } else if (height == 720) {
                resolution = 2;
            } else if (height == 1080) {
                resolution = 3;
            } else if (height == 2048) {
                resolution = 4;
            } else if (height == 3840) {
                resolution = 5;
            } else {
                resolution = -1;
            }
            summary.resolution = resolution;
            // The summary is attached before the listener sees the stats.
            stats.summary = summary;

            // The listener is read before the reset clears it, so these stats reach only the
            // listener set for this video.
            PlaybackListener statsListener = owner.listener;
            if (statsListener != null) {
                statsListener.onStatsReady(stats);
            }

            // reset the player's state for the next video
            owner.listener = null;
            owner.tracker.reset();
            // Each log is cleared while holding its own monitor, so the clear cannot interleave
            // with other blocks synchronized on the same list.
            synchronized (owner.eventLog) {
                owner.eventLog.clear();
            }
            synchronized (owner.bufferLog) {
                owner.bufferLog.clear();
            }
            owner.currentResource = null;
            owner.prepared = false;
            owner.loadStartMs = 0L;
            owner.loadEndMs = 0L;
            owner.firstFrameMs = 0L;
            owner.pendingEvent = null;
            owner.bufferingStartMs = 0L;
            owner.bufferingTotalMs = 0L;
            owner.pausedStartMs = 0L;
            // -1 is treated as unset by startPlayback, which records the next start time.
            owner.startTimeMs = -1L;
            owner.pausedTotalMs = 0L;
            owner.playingTotalMs = 0L;
            owner.title = "";
            owner.author = "";
            owner.connectionType = "UNKNOWN";
            owner.bytesLoaded = 0L;
            owner.lastPositionMs = -1L;
            owner.completed = false;
            owner.duration = -1L;
            // Empty strings and -1 are the values the metadata probes test for, so mimeType,
            // profile and level can be filled again for the next video.
            owner.mimeType = "";
            owner.videoHeight = -1;
            owner.videoWidth = -1;
            owner.codecName = "";
            owner.profile = -1;
            owner.level = -1;
            owner.bufferPercent = -1;
            owner.errorCode = 0;
            owner.seekPositionMs = -1L;
            owner.timedOut = false;
            owner.errorMessage = null;
            owner.videoUrl = "";
            owner.serverHost = "";
            owner.surfaceView = null;
            owner.playerCallback = null;
            owner.firstByteMs = -1L;
        }
    }
}
