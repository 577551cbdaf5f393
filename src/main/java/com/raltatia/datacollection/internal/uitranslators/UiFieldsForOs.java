/*
 * Builds a fixed snapshot of Wi-Fi, connection, operator, radio generation and location values
 * from a UiResultTranslator. It sits on top of the cell values that its parent class derives from
 * the same translator. The translator constructor reads each sub-result once and stores a final
 * field per value, and the getters just return those fields. The Parcel constructor and
 * writeToParcel carry the same fields across a Parcel: the parent's block comes first, then this
 * class's fields in one fixed order that both sides must keep identical.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.ServiceState;

import androidx.annotation.Keep;

import app.util2.AppContext;
import app.ui.update.fields.UiResultTranslator;
import app.cell.scan.TimeFixedLocation;
import app.cell.scan.TelephonyRecord.TelephonyField;
import app.cell.scan.WifiResult.WifiField;
import app.cell.scan.ServiceStateResult.ServiceStateField;
import app.telemetry.storage.DeviceState;
import app.net.NetworkGeneration;
import app.net.CellularType;

@Keep
public class UiFieldsForOs extends UiFieldsOfNeighbourCellsForOs implements Parcelable {

  /**
   * Stored in both latitude and longitude when the translator has no location fix.
   */
  public static final int INVALID_LOC_VALUE = -1;

  public final double mLongitude;
  public final String mMacAddress;
  public final String mCapabilities;
  public final long mTime;
  public final String mWifiBSSID;
  public final String mWifiSSID;
  public final int mWifiIP;
  public final int mMcc;
  public final int mNetworkConnectionType;
  public final boolean mWifiConnected;
  public final String mNetworkName;
  public final NetworkGeneration mNetworkGeneration;
  public final CellularType mStrengthType;
  public final double mLatitude;

  /**
   * The superclass constructor runs first and computes the cell id, LAC, PSC, signal bars and
   * percentage from this same translator.
   */
  public UiFieldsForOs(UiResultTranslator uiFieldTranslator) {
    super(uiFieldTranslator);
    mWifiSSID = uiFieldTranslator.getStringSetting(WifiField.WF_SSID);
    mWifiBSSID = uiFieldTranslator.getStringSetting(WifiField.WF_BSSID);
    mWifiIP = DeviceState.asInt(uiFieldTranslator.wifiResult.getValue(WifiField.WF_IP));
    mMacAddress = uiFieldTranslator.getStringSetting(WifiField.WF_MAC_ADDRESS);
    mCapabilities = uiFieldTranslator.getStringSetting(WifiField.WF_CAPABILITIES);
    // Uses NETWORK_ID when it has a value and falls back to NETWORK_ID_SIM; the network name below
    // follows the same preference.
    String networkId = uiFieldTranslator.getStringValue((uiFieldTranslator.getStringValue(TelephonyField.NETWORK_ID) != null ?
        TelephonyField.NETWORK_ID :
        TelephonyField.NETWORK_ID_SIM));
    // The first three characters are taken as the MCC, for example "310260" gives 310. A null or
    // shorter id gives 0, and so does a non-numeric prefix, because the parse failure is caught.
    if (networkId != null && networkId.length() >= 3) {
      int mcc = 0;
      try {
        mcc = Integer.parseInt(networkId.substring(0, 3));
      }
      catch (Exception ignore) {
      }
      mMcc = mcc;
    }
    else {
      mMcc = 0;
    }
    mTime = uiFieldTranslator.timeResult.time;
    mNetworkConnectionType = uiFieldTranslator.connectionResult.networkConnectionType;
    Boolean wifiConnected = uiFieldTranslator.connectionResult.wifiConnected;
    // A missing connection flag is treated as not connected.
    mWifiConnected = wifiConnected != null ? wifiConnected : false;
    mNetworkName = uiFieldTranslator.getStringValue(uiFieldTranslator.getStringValue(TelephonyField.NETWORK_NAME) != null ?
        TelephonyField.NETWORK_NAME :
        TelephonyField.NETWORK_NAME_SIM);
    Object networkType = uiFieldTranslator.telephonyResult.getValue(TelephonyField.NETWORK_TYPE_INT);
    Object serviceState = uiFieldTranslator.serviceStateResult.getValue(ServiceStateField.SS_STATE);
    NetworkGeneration localNetworkGeneration = NetworkGeneration.UNKNOWN;
    // The generation stays UNKNOWN unless both the network type and the service state are present.
    // The three no-service states override the radio type, while in-service and any other state
    // value map the integer network type to a generation.
    if (networkType != null && serviceState != null) {
      int serviceStateInt = (Integer) serviceState;
      switch (serviceStateInt) {
        case ServiceState.STATE_OUT_OF_SERVICE:
          localNetworkGeneration = NetworkGeneration.OUT_OF_SERVICE;
          break;
        case ServiceState.STATE_EMERGENCY_ONLY:
          localNetworkGeneration = NetworkGeneration.EMERGENCY_CALLS_ONLY;
          break;
        case ServiceState.STATE_POWER_OFF:
          localNetworkGeneration = NetworkGeneration.CELL_RADIO_OFF;
          break;
        case ServiceState.STATE_IN_SERVICE:
        default:
          localNetworkGeneration = AppContext.toNetworkGeneration((Integer) networkType);
          break;
      }
    }
    mNetworkGeneration = localNetworkGeneration;
    mStrengthType = AppContext.toNetworkTypeFamily((Integer) uiFieldTranslator.telephonyResult.getValue(TelephonyField.NETWORK_TYPE_INT));
    TimeFixedLocation timeFixedLocation = uiFieldTranslator.locationResult.getLocation();
    // Both coordinates fall back to INVALID_LOC_VALUE together, so a missing fix shows in either
    // one.
    mLatitude = timeFixedLocation != null ? timeFixedLocation.mLatitude : INVALID_LOC_VALUE;
    mLongitude = timeFixedLocation != null ? timeFixedLocation.mLongitude : INVALID_LOC_VALUE;
  }

  public double getLatitude() {
    return mLatitude;
  }

  public double getLongitude() {
    return mLongitude;
  }

  public int getMcc() {
    return mMcc;
  }

  public int getNetworkConnectionType() {
    return mNetworkConnectionType;
  }

  public NetworkGeneration getNetworkGeneration() {
    return mNetworkGeneration;
  }

  public String getNetworkName() {
    return mNetworkName;
  }

  public CellularType getStrengthType() {
    return mStrengthType;
  }

  public long getTime() {
    return mTime;
  }

  public String getWifiBssid() {
    return mWifiBSSID;
  }

  public String getWifiCapabilities() {
    return mCapabilities;
  }

  public int getWifiIp() {
    return mWifiIP;
  }

  public String getWifiMac() {
    return mMacAddress;
  }

  public String getWifiSsid() {
    return mWifiSSID;
  }

  public boolean isWifiConnected() {
    return mWifiConnected;
  }

  @Override
  public String toString() {
    return "UiFieldsForOs{" +
        "mLongitude=" + mLongitude +
        ", mMacAddress='" + mMacAddress + '\'' +
        ", mCapabilities='" + mCapabilities + '\'' +
        ", mTime=" + mTime +
        ", mWifiBSSID='" + mWifiBSSID + '\'' +
        ", mWifiSSID='" + mWifiSSID + '\'' +
        ", mWifiIP=" + mWifiIP +
        ", mMcc=" + mMcc +
        ", mNetworkConnectionType=" + mNetworkConnectionType +
        ", mWifiConnected=" + mWifiConnected +
        ", mNetworkName='" + mNetworkName + '\'' +
        ", mNetworkGeneration=" + mNetworkGeneration +
        ", mStrengthType=" + mStrengthType +
        ", mLatitude=" + mLatitude +
        '}';
  }

  /**
   * Zero means none of the written values are file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parent's fields go first because the Parcel constructor calls super(in) before reading
    // its own. The writes below must stay in the same order and types as the reads there, or every
    // later field is read from the wrong bytes.
    super.writeToParcel(dest, flags);
    dest.writeDouble(this.mLongitude);
    dest.writeString(this.mMacAddress);
    dest.writeString(this.mCapabilities);
    dest.writeLong(this.mTime);
    dest.writeString(this.mWifiBSSID);
    dest.writeString(this.mWifiSSID);
    dest.writeInt(this.mWifiIP);
    dest.writeInt(this.mMcc);
    dest.writeInt(this.mNetworkConnectionType);
    // The boolean travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
    dest.writeByte(this.mWifiConnected ? (byte) 1 : (byte) 0);
    dest.writeString(this.mNetworkName);
    // Both enums travel by constant name and come back through valueOf, so a name with no matching
    // constant makes the read throw IllegalArgumentException.
    dest.writeString(this.mNetworkGeneration.name());
    dest.writeString(this.mStrengthType.name());
    dest.writeDouble(this.mLatitude);
  }

  public UiFieldsForOs(Parcel in) {
    super(in);
    this.mLongitude = in.readDouble();
    this.mMacAddress = in.readString();
    this.mCapabilities = in.readString();
    this.mTime = in.readLong();
    this.mWifiBSSID = in.readString();
    this.mWifiSSID = in.readString();
    this.mWifiIP = in.readInt();
    this.mMcc = in.readInt();
    this.mNetworkConnectionType = in.readInt();
    this.mWifiConnected = in.readByte() != 0;
    this.mNetworkName = in.readString();
    this.mNetworkGeneration = NetworkGeneration.valueOf(in.readString());
    this.mStrengthType = CellularType.valueOf(in.readString());
    this.mLatitude = in.readDouble();
  }

  /**
   * Android uses this creator to rebuild instances and typed arrays from a Parcel.
   */
  public static final Parcelable.Creator<UiFieldsForOs> CREATOR = new Creator<UiFieldsForOs>() {
    @Override
    public UiFieldsForOs createFromParcel(Parcel source) {
      return new UiFieldsForOs(source);
    }

    @Override
    public UiFieldsForOs[] newArray(int size) {
      return new UiFieldsForOs[size];
    }
  };
}
