/*
 * Holds the figures gathered by one video playback test and writes them out as ContentValues.
 * Callers fill the public fields directly; toContentValues then walks the VideoMeasurementField
 * constants in order, picks the matching field through a switch on each constant's ordinal, and
 * hands name and value to AppContext.putValue. VideoMeasurementField describes each column by
 * name, declared type and the number returned by getVersionAdded, so the enum and the switch must
 * stay in the same order. toString gives a readable multi-line dump with the traffic events
 * shortened.
 */
package app.video.metrics;

import android.content.ContentValues;

import app.cache.store.MetricField;
import app.util2.AppContext;
import app.measurement.FetchStatus;
import app.measurement.MeasurementResult;

public class VideoMeasurementResult implements MeasurementResult {
    /**
     * Numeric fields start at -1 and most string fields at the empty string; any left unset are
     * written with those values by toContentValues.
     */
    public long initialisationTime = -1L;
    public long timeToFirstFrame = -1L;
    public long bufferingTime = -1L;
    public long bufferingCounter = -1L;
    public long seekingTime = -1L;
    public long seekingCounter = -1L;
    public String events = "";
    public String trafficEvents = "";
    public String bufferingUpdatesEvents = "";
    public String platform = "UNKNOWN";
    /**
     * Unlike most strings here, this one and requestedQuality start null and are passed on as null
     * if never set.
     */
    public String interfaceUsed;
    public String resource = "";
    public long duration = -1L;
    public boolean isNetworkChanged = false;
    public String ip = "";
    public String host = "";
    /**
     * Starts at 0 rather than -1, so an unset test duration is stored as 0.
     */
    public long testDuration = 0L;
    public long bitrate = -1L;
    public String mime = "";
    public int videoHeight = -1;
    public int videoWidth = -1;
    public String codec = "";
    public int profile = -1;
    public int level = -1;
    /**
     * Held in seconds and printed in seconds by toString, while toContentValues converts it before
     * storing.
     */
    public double initialBufferTimeSeconds = -1.0D;
    public double stallingRatio = -1.0D;
    public double videoPlayDurationSeconds = -1.0D;
    public int videoResolution = -1;
    public int videoCode = -1;
    public int videoCodeProfile = -1;
    /**
     * Starts at 0, not -1, and is stored unchanged.
     */
    public int timeoutReason = 0;
    public long requestedVideoLengthMillis = -1L;
    public boolean isQualityChanged = false;
    public String requestedQuality;

    public VideoMeasurementResult() {
    }

    /** Latitude of the test's location fix. */
    public double latitude;

    public void updateLocation(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public FetchStatus getFetchStatus() {
        // Returns EMPTY for every result, whichever fields are filled.
        return FetchStatus.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        // Walks every field constant in declaration order and writes one entry per constant, keyed
        // by the constant's name, so the 34 constants give 34 entries.
        VideoMeasurementResult.VideoMeasurementField[] values = VideoMeasurementResult.VideoMeasurementField.values();
        int count = values.length;

        for (int index = 0; index < count; ++index) {
            VideoMeasurementResult.VideoMeasurementField field = values[index];
            String name = field.getName();
            Object value;
            // Each ordinal maps to the field at the same position in VideoMeasurementField, so
            // ordinal 13 is VT_REQUESTED_QUALITY and reads requestedQuality; inserting or
            // reordering a constant shifts every later case onto the wrong column, so new
            // constants belong at the end with a matching case.
            switch (field.ordinal()) {
                case 0:
                    // Primitive values are boxed here, so long fields reach putValue as Long and
                    // int fields as Integer, whatever type the field constant declares.
                    value = this.initialisationTime;
                    break;
                case 1:
                    value = this.timeToFirstFrame;
                    break;
                case 2:
                    value = this.bufferingTime;
                    break;
                case 3:
                    value = this.bufferingCounter;
                    break;
                case 4:
                    value = this.seekingTime;
                    break;
                case 5:
                    value = this.seekingCounter;
                    break;
                case 6:
                    value = this.events;
                    break;
                case 7:
                    value = this.trafficEvents;
                    break;
                case 8:
                    value = this.platform;
                    break;
                case 9:
                    value = this.interfaceUsed;
                    break;
                case 10:
                    value = this.resource;
                    break;
                case 11:
                    value = this.duration;
                    break;
                case 12:
                    value = this.isNetworkChanged;
                    break;
                case 13:
                    value = this.requestedQuality;
                    break;
                case 14:
                    value = this.isQualityChanged;
                    break;
                case 15:
                    value = this.host;
                    break;
                case 16:
                    value = this.ip;
                    break;
                case 17:
                    value = this.testDuration;
                    break;
                case 18:
                    value = this.bitrate;
                    break;
                case 19:
                    value = this.mime;
                    break;
                case 20:
                    value = this.videoHeight;
                    break;
                case 21:
                    value = this.videoWidth;
                    break;
                case 22:
                    value = this.codec;
                    break;
                case 23:
                    value = this.profile;
                    break;
                case 24:
                    value = this.level;
                    break;
                case 25:
                    // stored in milliseconds
                    value = this.initialBufferTimeSeconds * 1000.0D;
                    break;
                case 26:
                    value = this.stallingRatio;
                    break;
                case 27:
                    // stored in milliseconds
                    value = this.videoPlayDurationSeconds * 1000.0D;
                    break;
                case 28:
                    value = this.videoResolution;
                    break;
                case 29:
                    value = this.videoCode;
                    break;
                case 30:
                    value = this.videoCodeProfile;
                    break;
                case 31:
                    value = this.bufferingUpdatesEvents;
                    break;
                case 32:
                    value = this.timeoutReason;
                    break;
                case 33:
                    value = this.requestedVideoLengthMillis;
                    break;
                // No constant reaches this branch while the cases cover ordinals 0 to 33; a
                // constant added without a case would be written as null.
                default:
                    value = null;
            }

            // Every field, null ones included, goes through this one helper.
            AppContext.putValue(contentValues, name, value);
        }

        // Returns the same object it was given, now holding the added entries, so calls can be
        // chained.
        return contentValues;
    }

    @Override
    public String toString() {
        // Builds a multi-line dump whose labels use m-prefixed names rather than the field or
        // column names.
        StringBuilder builder = new StringBuilder("\nVideoMeasurementResult{");
        builder.append("\n  mInitialisationTime = ").append(this.initialisationTime);
        builder.append("\n  mTimeToFirstFrame = ").append(this.timeToFirstFrame);
        builder.append("\n  mBufferingTime = ").append(this.bufferingTime);
        builder.append("\n  mBufferingCounter = ").append(this.bufferingCounter);
        builder.append("\n  mSeekingTime = ").append(this.seekingTime);
        builder.append("\n  mSeekingCounter = ").append(this.seekingCounter);
        builder.append("\n  mEvents = '").append(this.events).append('\'');
        // Only the first 100 characters of the traffic events are shown
        builder.append("\n  mTrafficEvents = '").append(this.trafficEvents.length() > 100 ? this.trafficEvents.substring(0, 100) : this.trafficEvents).append('\'');
        // Unlike trafficEvents, events and bufferingUpdatesEvents print in full however long they
        // are.
        builder.append("\n  mBufferingUpdatesEvents = '").append(this.bufferingUpdatesEvents).append('\'');
        builder.append("\n  mPlatform = '").append(this.platform).append('\'');
        builder.append("\n  mInterface = '").append(this.interfaceUsed).append('\'');
        builder.append("\n  mResource = '").append(this.resource).append('\'');
        builder.append("\n  mDuration = ").append(this.duration);
        builder.append("\n  mIsNetworkChanged = ").append(this.isNetworkChanged);
        builder.append("\n  mIp = '").append(this.ip).append('\'');
        builder.append("\n  mHost = '").append(this.host).append('\'');
        // From here on numeric values are also wrapped in single quotes, as the strings are.
        builder.append("\n  mTestDuration = '").append(this.testDuration).append('\'');
        builder.append("\n  mBitrate = '").append(this.bitrate).append('\'');
        builder.append("\n  mMime = '").append(this.mime).append('\'');
        builder.append("\n  mVideoHeight = '").append(this.videoHeight).append('\'');
        builder.append("\n  mVideoWidth = '").append(this.videoWidth).append('\'');
        builder.append("\n  mCodec = '").append(this.codec).append('\'');
        builder.append("\n  mProfile = '").append(this.profile).append('\'');
        builder.append("\n  mLevel = '").append(this.level).append('\'');
        // Printed in seconds, unlike the millisecond value toContentValues stores.
        builder.append("\n  mInitialBufferTime = '").append(this.initialBufferTimeSeconds).append('\'');
        builder.append("\n  mStallingRatio = '").append(this.stallingRatio).append('\'');
        builder.append("\n  mVideoPlayDuration = '").append(this.videoPlayDurationSeconds).append('\'');
        builder.append("\n  mVideoResolution = '").append(this.videoResolution).append('\'');
        builder.append("\n  mVideoCode = '").append(this.videoCode).append('\'');
        builder.append("\n  mVideoCodeProfile = '").append(this.videoCodeProfile).append('\'');
        builder.append("\n  mTimeoutReason = '").append(this.timeoutReason).append('\'');
        builder.append("\n  mRequestedVideoLengthMillis = '").append(this.requestedVideoLengthMillis).append('\'');
        builder.append("\n  mIsQualityChanged = '").append(this.isQualityChanged).append('\'');
        builder.append("\n  mRequestedQuality = '").append(this.requestedQuality).append('\'');
        builder.append('}');
        return builder.toString();
    }

    /**
     * Describes each stored column: its name is the constant name, getType returns the declared
     * class and getVersionAdded returns the first constructor argument. The constants fall into
     * three groups by that number, rising in declaration order.
     */
    public enum VideoMeasurementField implements MetricField {
        VT_INITIALISATION_TIME(3025000, Integer.class),
        VT_TIME_TO_FIRST_FRAME(3025000, Integer.class),
        VT_BUFFERING_TIME(3025000, Integer.class),
        VT_BUFFERING_COUNTER(3025000, Integer.class),
        VT_SEEKING_TIME(3025000, Integer.class),
        VT_SEEKING_COUNTER(3025000, Integer.class),
        VT_EVENTS(3025000, String.class),
        VT_TRAFFIC(3025000, String.class),
        VT_PLATFORM_TESTED(3025000, String.class),
        VT_INTERFACE_USED(3025000, String.class),
        VT_RESOURCE_USED(3025000, String.class),
        VT_RESOURCE_DURATION(3025000, Integer.class),
        VT_NETWORK_CHANGED(3025000, Boolean.class),
        VT_REQUESTED_QUALITY(3025000, String.class),
        VT_QUALITY_CHANGED(3025000, Boolean.class),
        VT_HOST(3025000, String.class),
        VT_IP(3025000, String.class),
        VT_TEST_DURATION(3025000, Integer.class),
        VT_BITRATE(3026000, Integer.class),
        VT_MIME(3026000, String.class),
        VT_VIDEO_HEIGHT(3026000, Integer.class),
        VT_VIDEO_WIDTH(3026000, Integer.class),
        VT_CODEC(3026000, String.class),
        VT_PROFILE(3027000, Integer.class),
        VT_LEVEL(3027000, Integer.class),
        VT_INITIAL_BUFFER_TIME(3027000, Double.class),
        VT_STALLING_RATIO(3027000, Double.class),
        VT_VIDEO_PLAY_DURATION(3027000, Double.class),
        VT_VIDEO_RESOLUTION(3027000, Integer.class),
        VT_VIDEO_CODE(3027000, Integer.class),
        VT_VIDEO_CODE_PROFILE(3027000, Integer.class),
        VT_BUFFERING_UPDATES(3027000, String.class),
        VT_TIMEOUT_REASON(3027000, Integer.class),
        /**
         * New constants go after this one, since toContentValues switches on ordinals.
         */
        VT_REQUESTED_VIDEO_LENGTH(3027000, Integer.class);

        public final Class type;
        public final int version;

        /**
         * Takes the version first and the type second, the reverse of the field declarations
         * above.
         */
        VideoMeasurementField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            // Returns the constant's declared name, such as VT_BITRATE, which toContentValues uses
            // as the key.
            return this.name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }
}
