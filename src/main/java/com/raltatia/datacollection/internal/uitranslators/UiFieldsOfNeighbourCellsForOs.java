/*
 * Derives the serving cell's identifiers and signal indicators from a UiResultTranslator and keeps
 * them as final fields that can be sent through a Parcel. The constructor picks the source field
 * for the cell id, LAC and PSC by the CellularType family of the current network type. It then
 * turns the signal strength and a network type score into a bar count from 0 to 6 and a percentage
 * from 0 to 100. Both the translator constructor and the Parcel constructor set every field once.
 * UiFieldsForOs extends this class and writes its own fields after these in the Parcel.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.ServiceState;

import androidx.annotation.Keep;

import app.util2.AppContext;
import app.ui.update.fields.ResultSource;
import app.ui.update.fields.UiResultTranslator;
import app.cell.scan.TelephonyRecord.TelephonyField;
import app.cell.scan.ServiceStateResult.ServiceStateField;
import app.net.CellularType;
import app.cache.ClientProvider;

/**
 * Value object for data about the last known neighbouring cells.
 */
@Keep
public class UiFieldsOfNeighbourCellsForOs implements Parcelable {

  public final String mNetworkId;
  public final String mNetworkTypeDetailed;
  public final int mSignalStrengthBars;
  public final int mSignalStrengthPercent;
  public final int mOldLac;
  public final int mOldPsc;
  public final int mOldCid;
  public final int mSignalStrength;

  /**
   * The ResultSource must be a UiResultTranslator; the cast throws ClassCastException for any
   * other implementation.
   */
  public UiFieldsOfNeighbourCellsForOs(ResultSource resultSource) {
    UiResultTranslator uiFieldTranslator = (UiResultTranslator) resultSource;
    // The branches below depend on the order of the CellularType constants, so reordering
    // that enum changes which field supplies the cell id. Families without a case get -1, and so
    // does WCDMA without a populated cell identity.
    int networkType = uiFieldTranslator.getNetworkTypeInt();
    // Cases are ordinals of CellularType
    switch (AppContext.toNetworkTypeFamily(networkType).ordinal()) {
      case 2:
        mOldCid = uiFieldTranslator.getIntSignal(TelephonyField.GSM_CID);
        break;
      case 1:
      case 3:
        mOldCid = uiFieldTranslator.getIntSignal(TelephonyField.CDMA_BSID);
        break;
      case 5:
        mOldCid = uiFieldTranslator.getIntSignal(TelephonyField.LTE_CI);
        break;
      default:
        if (AppContext.toNetworkTypeFamily(networkType) == CellularType.WCDMA
            && (Boolean) uiFieldTranslator.telephonyResult.getValue(TelephonyField.CI_POPULATED)) {
          mOldCid = uiFieldTranslator.getIntSignal(TelephonyField.WCDMA_CID);
        }
        else {
          mOldCid = -1;
        }
        break;
    }

    int lacNetworkType = uiFieldTranslator.getNetworkTypeInt();
    // This throws NullPointerException when no ClientProvider instance exists, so the registry
    // must exist before these fields are built.
    if (ClientProvider.getInstance() == null) {
      throw new NullPointerException();
    }
    // On SDK levels above 16 with a populated cell identity, the LAC comes from getLacForType.
    // Otherwise, families with ordinals 4 and 5 read GSM_LAC, and all other families also go
    // through getLacForType.
    if (Build.VERSION.SDK_INT > 16 && (Boolean) uiFieldTranslator.telephonyResult.getValue(TelephonyField.CI_POPULATED)) {
      mOldLac = uiFieldTranslator.getLacForType(lacNetworkType);
    }
    else {
      switch (AppContext.toNetworkTypeFamily(lacNetworkType).ordinal()) {
        case 4:
        case 5:
          mOldLac = uiFieldTranslator.getIntSignal(TelephonyField.GSM_LAC);
          break;
        default:
          mOldLac = uiFieldTranslator.getLacForType(lacNetworkType);
          break;
      }
    }

    // PSC holds the LTE PCI for ordinal 5 and the CDMA system id for ordinals 1 and 3; every other
    // family gets -1.
    switch (AppContext.toNetworkTypeFamily(uiFieldTranslator.getNetworkTypeInt()).ordinal()) {
      case 5:
        mOldPsc = uiFieldTranslator.getIntSignal(TelephonyField.LTE_PCI);
        break;
      case 3:
        mOldPsc = uiFieldTranslator.getIntSignal(TelephonyField.CDMA_SYS_ID);
        break;
      case 1:
        mOldPsc = uiFieldTranslator.getIntSignal(TelephonyField.CDMA_SYS_ID);
        break;
      default:
        mOldPsc = -1;
    }

    mSignalStrength = uiFieldTranslator.getSignalStrength();

    // Bars use the mean of signal strength and network type score. For example, 12 and 8 give
    // 10.0, which falls in the band from 8 up to 14 and yields 4 bars.
    float signalStrengthDbm = ((uiFieldTranslator.getSignalStrength()
        + uiFieldTranslator.getNetworkTypeScore()) / 2f);
    Integer serviceState = (Integer) uiFieldTranslator.serviceStateResult.getValue(ServiceStateField.SS_STATE);
    int localStrengthBars = 0;
    // A missing service state, any state other than in service, or a negative mean forces 0 bars
    // before any threshold is checked. Means above 90 and means of 18 or more both give 6, and
    // means below 2 give 0.
    if (serviceState == null || serviceState != ServiceState.STATE_IN_SERVICE || signalStrengthDbm < 0) {
      localStrengthBars = 0;
    }
    else if (signalStrengthDbm > 90) {
      localStrengthBars = 6;
    }
    else if (signalStrengthDbm < 2) {
      localStrengthBars = 0;
    }
    else if (signalStrengthDbm < 3) {
      localStrengthBars = 1;
    }
    else if (signalStrengthDbm < 6) {
      localStrengthBars = 2;
    }
    else if (signalStrengthDbm < 8) {
      localStrengthBars = 3;
    }
    else if (signalStrengthDbm < 14) {
      localStrengthBars = 4;
    }
    else if (signalStrengthDbm < 18) {
      localStrengthBars = 5;
    }
    else {
      localStrengthBars = 6;
    }

    mSignalStrengthBars = localStrengthBars;

    int networkTypeScore = uiFieldTranslator.getNetworkTypeScore();
    // Scales strength against the score so that usePower runs from 1 to 32: a strength equal to
    // minus the score gives 1, and a strength of 0 gives 32.
    double signalLevel = (uiFieldTranslator.getSignalStrength() + networkTypeScore) / (double) networkTypeScore;
    float usePower = (float) (1 + 31 * signalLevel);

    int localStrengthPercent = 0;
    // Below 1 the logarithm would be negative, so the percentage is 0. The factor is about 100
    // divided by log10(32), so a usePower of 32 gives 100. For example, a signalLevel of 0.5 gives
    // a usePower of 16.5 and a log10 of about 1.2175, which rounds to 81 percent. The result is
    // clamped to the range 0 to 100.
    if (usePower < 1) {
      localStrengthPercent = 0;
    }
    else {
      localStrengthPercent = (int) Math.round(Math.max(0D, Math.min(66.438561898D * Math.log10(usePower), 100D)));
    }

    mSignalStrengthPercent = localStrengthPercent;

    mNetworkId = uiFieldTranslator.getStringValue(uiFieldTranslator.getStringValue(TelephonyField.NETWORK_ID) != null ?
        TelephonyField.NETWORK_ID :
        TelephonyField.NETWORK_ID_SIM);
    Integer state = (Integer) uiFieldTranslator.serviceStateResult.getValue(ServiceStateField.SS_STATE);
    // The detailed type name is filled only while in service; otherwise the field holds the empty
    // string.
    mNetworkTypeDetailed = state != null && state == ServiceState.STATE_IN_SERVICE ?
        AppContext.networkTypeName((Integer) uiFieldTranslator.telephonyResult.getValue(TelephonyField.NETWORK_TYPE_INT)) :
        "";
  }

  public String getNetworkId() {
    return mNetworkId;
  }

  public String getNetworkTypeDetailed() {
    return mNetworkTypeDetailed;
  }

  public int getOldCid() {
    return mOldCid;
  }

  public int getOldLac() {
    return mOldLac;
  }

  public int getOldPsc() {
    return mOldPsc;
  }

  /**
   * Returns the raw strength from the translator, not the mean used for the bar count.
   */
  public int getSignalStrengthDbm() {
    return mSignalStrength;
  }

  public int getSignalStrengthPercent() {
    return mSignalStrengthPercent;
  }

  /**
   * @return value between 0 and 6 signal strength bars
   */
  public int getStrengthBars() {
    return mSignalStrengthBars;
  }

    @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the reads in the Parcel constructor exactly. UiFieldsForOs writes
    // its own fields directly after these.
    dest.writeString(this.mNetworkId);
    dest.writeString(this.mNetworkTypeDetailed);
    dest.writeInt(this.mSignalStrengthBars);
    dest.writeInt(this.mSignalStrengthPercent);
    dest.writeInt(this.mOldLac);
    dest.writeInt(this.mOldPsc);
    dest.writeInt(this.mOldCid);
    dest.writeInt(this.mSignalStrength);
  }

  public UiFieldsOfNeighbourCellsForOs(Parcel in) {
    this.mNetworkId = in.readString();
    this.mNetworkTypeDetailed = in.readString();
    this.mSignalStrengthBars = in.readInt();
    this.mSignalStrengthPercent = in.readInt();
    this.mOldLac = in.readInt();
    this.mOldPsc = in.readInt();
    this.mOldCid = in.readInt();
    this.mSignalStrength = in.readInt();
  }

  public static final Parcelable.Creator<UiFieldsOfNeighbourCellsForOs> CREATOR = new Creator<UiFieldsOfNeighbourCellsForOs>() {
    @Override
    public UiFieldsOfNeighbourCellsForOs createFromParcel(Parcel source) {
      return new UiFieldsOfNeighbourCellsForOs(source);
    }

    @Override
    public UiFieldsOfNeighbourCellsForOs[] newArray(int size) {
      return new UiFieldsOfNeighbourCellsForOs[size];
    }
  };

    @Override
  public String toString() {
    return "UiFieldsOfNeighbourCellsForOs{" +
        "mNetworkId='" + mNetworkId + '\'' +
        ", mNetworkTypeDetailed='" + mNetworkTypeDetailed + '\'' +
        ", mSignalStrengthBars=" + mSignalStrengthBars +
        ", mSignalStrengthPercent=" + mSignalStrengthPercent +
        ", mOldLac=" + mOldLac +
        ", mOldPsc=" + mOldPsc +
        ", mOldCid=" + mOldCid +
        ", mSignalStrength=" + mSignalStrength +
        '}';
  }
}
