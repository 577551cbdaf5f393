/*
 * Client-side proxy that sends each UI toggle as a one-way binder call carrying a single boolean,
 * each under its own fixed transaction code. GoogleMapDelegateProxy.getUiSettings creates one when
 * the settings object lives in another process.
 */
package maps.internal;

import android.os.IBinder;
import android.os.Parcel;

import lib.vendor.mobile.services.shared.binder.BaseProxy;
import lib.vendor.mobile.services.shared.binder.ParcelCodec;

public final class UiSettingsDelegateProxy extends BaseProxy implements UiSettingsDelegate {
    public UiSettingsDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public final void setUiOptionEnabled(boolean enabled) {
        Parcel data = obtainRequest();
        ParcelCodec.writeBoolean(data, enabled);
        // The code differs for each setting and must match the remote side's numbering, because
        // swapping two codes would toggle the wrong feature.
        transactWithoutReply(18, data);
    }

    @Override
    public final void setCompassEnabled(boolean enabled) {
        Parcel data = obtainRequest();
        ParcelCodec.writeBoolean(data, enabled);
        transactWithoutReply(5, data);
    }

    @Override
    public final void setRotateGesturesEnabled(boolean enabled) {
        Parcel data = obtainRequest();
        ParcelCodec.writeBoolean(data, enabled);
        transactWithoutReply(8, data);
    }

    @Override
    public final void setScrollGesturesEnabled(boolean enabled) {
        Parcel data = obtainRequest();
        ParcelCodec.writeBoolean(data, enabled);
        transactWithoutReply(7, data);
    }

    @Override
    public final void setZoomControlsEnabled(boolean enabled) {
        Parcel data = obtainRequest();
        ParcelCodec.writeBoolean(data, enabled);
        transactWithoutReply(4, data);
    }
}
