/*
 * Carries the figures of one speed test run across process boundaries as a Parcelable: speeds,
 * latency, file sizes, thread counts, hosts, durations, location and network details.
 * writeToParcel and the Parcel constructor must handle every field in the same order and with the
 * same types, because a Parcel holds no field names. CREATOR is what Binder code such as
 * SpeedTestCallback.Stub uses to rebuild an instance from incoming data. toString lists every
 * field by name. Fields are public and mutable, and their values are not checked.
 */
package app.speedtest.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedTestResult implements Parcelable {

    /**
     * Declared first, but written and read near the end, just after downloadThreadCount;
     * declaration order has no bearing on the Parcel layout.
     */
    public int uploadThreadCount;
    public long downloadSpeed;
    public long uploadSpeed;
    public int overallUnreliability;
    public int minMedianLatency;
    public int networkConnectionType;
    public long downloadFileSize;
    public long uploadFileSize;
    public float httpSuccessRatio;
    /**
     * Parcel has no boolean write here, so each of the three flags goes as one byte, 1 for true
     * and 0 for false. Any nonzero byte reads back as true.
     */
    public boolean hasReadUploadSpeed;
    public boolean hasReadDownloadSpeed;
    public boolean hasReadLatestLatency;
    public long trimmedDownloadSpeed;
    public long trimmedUploadSpeed;
    public double latitude;
    public double longitude;
    /**
     * String fields may be null. writeString and readString carry null through, so a result whose
     * ssid was never set reads back with ssid null.
     */
    public String networkName;
    public String networkType;
    public String networkNameSim;
    public String publicIp;
    public String internalIp;
    public String ssid;
    public int networkConnectionTypeInt;
    public String instructionName;
    public int downloadThreadCount;
    public String downloadHost;
    public String uploadHost;
    public long downloadTestDuration;
    public long uploadTestDuration;

    /**
     * Used only once a reader knows a result is present, as SpeedTestCallback.Stub does after
     * checking its presence int. The raw Creator type makes createFromParcel return Object.
     */
    public static final Parcelable.Creator<SpeedTestResult> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return new SpeedTestResult(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new SpeedTestResult[size];
        }
    };

    /**
     * Leaves every number at 0, every flag false and every String null, for code that fills the
     * fields by hand.
     */
    public SpeedTestResult() {

    }

    /**
     * Builds one line of the form SpeedTestResult{mDownloadSpeed=..., ...}. String fields are
     * wrapped in single quotes, and a null one prints as null.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("SpeedTestResult{mDownloadSpeed=");
        builder.append(this.downloadSpeed);
        builder.append(", mUploadSpeed=");
        builder.append(this.uploadSpeed);
        builder.append(", mOverallUnreliability=");
        builder.append(this.overallUnreliability);
        builder.append(", mMinMedianLatency=");
        builder.append(this.minMedianLatency);
        builder.append(", mNetworkConnectionType=");
        builder.append(this.networkConnectionType);
        builder.append(", mDownloadFileSize=");
        builder.append(this.downloadFileSize);
        builder.append(", mUploadFileSize=");
        builder.append(this.uploadFileSize);
        builder.append(", mHttpSuccessRatio=");
        builder.append(this.httpSuccessRatio);
        builder.append(", mHasReadUploadSpeed=");
        builder.append(this.hasReadUploadSpeed);
        builder.append(", mHasReadDownloadSpeed=");
        builder.append(this.hasReadDownloadSpeed);
        builder.append(", mHasReadLatestLatency=");
        builder.append(this.hasReadLatestLatency);
        builder.append(", mTrimmedDownloadSpeed=");
        builder.append(this.trimmedDownloadSpeed);
        builder.append(", mTrimmedUploadSpeed=");
        builder.append(this.trimmedUploadSpeed);
        builder.append(", mLatitude=");
        builder.append(this.latitude);
        builder.append(", mLongitude=");
        builder.append(this.longitude);
        builder.append(", mNetworkName=\'");
        builder.append(this.networkName).append('\'').append(", mNetworkType=\'");
        builder.append(this.networkType).append('\'').append(", mNetworkNameSim=\'");
        builder.append(this.networkNameSim).append('\'').append(", mPublicIp=\'");
        builder.append(this.publicIp).append('\'').append(", mInternalIp=\'");
        builder.append(this.internalIp).append('\'').append(", mSsid=\'");
        builder.append(this.ssid).append('\'').append(", mNetworkConnectionTypeInt=");
        builder.append(this.networkConnectionTypeInt);
        builder.append(", mInstructionName=\'");
        builder.append(this.instructionName).append('\'').append(", mUploadThreadCount=");
        builder.append(this.uploadThreadCount);
        builder.append(", mDownloadThreadCount=");
        builder.append(this.downloadThreadCount);
        builder.append(", mDownloadHost=\'");
        builder.append(this.downloadHost).append('\'').append(", mUploadHost=\'");
        builder.append(this.uploadHost).append('\'').append(", mDownloadTestDuration=\'");
        builder.append(this.downloadTestDuration);
        builder.append('\'');
        builder.append(", mUploadTestDuration=\'");
        builder.append(this.uploadTestDuration);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }

    @Override
    public int describeContents() {
        // 0 means no field holds a file descriptor.
        return 0;
    }

    /**
     * The flags argument is ignored. Any field added, removed or reordered here must change the
     * same way in SpeedTestResult(Parcel), or every later field is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.downloadSpeed);
        parcel.writeLong(this.uploadSpeed);
        parcel.writeInt(this.overallUnreliability);
        parcel.writeInt(this.minMedianLatency);
        parcel.writeInt(this.networkConnectionType);
        parcel.writeLong(this.downloadFileSize);
        parcel.writeLong(this.uploadFileSize);
        parcel.writeFloat(this.httpSuccessRatio);
        parcel.writeByte((byte) (this.hasReadUploadSpeed ? 1 : 0));
        parcel.writeByte((byte) (this.hasReadDownloadSpeed ? 1 : 0));
        parcel.writeByte((byte) (this.hasReadLatestLatency ? 1 : 0));
        parcel.writeLong(this.trimmedDownloadSpeed);
        parcel.writeLong(this.trimmedUploadSpeed);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.networkName);
        parcel.writeString(this.networkType);
        parcel.writeString(this.networkNameSim);
        parcel.writeString(this.publicIp);
        parcel.writeString(this.internalIp);
        parcel.writeString(this.ssid);
        parcel.writeInt(this.networkConnectionTypeInt);
        parcel.writeString(this.instructionName);
        parcel.writeInt(this.downloadThreadCount);
        parcel.writeInt(this.uploadThreadCount);
        parcel.writeString(this.downloadHost);
        parcel.writeString(this.uploadHost);
        parcel.writeLong(this.downloadTestDuration);
        parcel.writeLong(this.uploadTestDuration);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, starting at the Parcel's
     * current position.
     */
    public SpeedTestResult(Parcel parcel) {
        this.downloadSpeed = parcel.readLong();
        this.uploadSpeed = parcel.readLong();
        this.overallUnreliability = parcel.readInt();
        this.minMedianLatency = parcel.readInt();
        this.networkConnectionType = parcel.readInt();
        this.downloadFileSize = parcel.readLong();
        this.uploadFileSize = parcel.readLong();
        this.httpSuccessRatio = parcel.readFloat();
        this.hasReadUploadSpeed = parcel.readByte() != 0;
        this.hasReadDownloadSpeed = parcel.readByte() != 0;

        boolean hasReadLatency;
        // Follows the same rule as the other two flags, written out as an if: any nonzero byte
        // means true.
        if(parcel.readByte() != 0) {
            hasReadLatency = true;
        }
        else {
            hasReadLatency = false;
        }

        this.hasReadLatestLatency = hasReadLatency;
        this.trimmedDownloadSpeed = parcel.readLong();
        this.trimmedUploadSpeed = parcel.readLong();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.networkName = parcel.readString();
        this.networkType = parcel.readString();
        this.networkNameSim = parcel.readString();
        this.publicIp = parcel.readString();
        this.internalIp = parcel.readString();
        this.ssid = parcel.readString();
        this.networkConnectionTypeInt = parcel.readInt();
        this.instructionName = parcel.readString();
        // downloadThreadCount comes before uploadThreadCount both here and in writeToParcel.
        // Swapping only one side would exchange the counts, so 4 download and 2 upload threads
        // would arrive as 2 and 4.
        this.downloadThreadCount = parcel.readInt();

        this.uploadThreadCount = parcel.readInt();
        this.downloadHost = parcel.readString();
        this.uploadHost = parcel.readString();
        this.downloadTestDuration = parcel.readLong();
        this.uploadTestDuration = parcel.readLong();
    }
}
