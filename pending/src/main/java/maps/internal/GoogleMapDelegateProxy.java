/*
 * Client-side proxy that turns each GoogleMapDelegate call into a binder transaction on the map's
 * remote object. Each method fills a request parcel in the order the remote side reads it and
 * sends it under a fixed code. Calls that return a result wait for a reply, read it and then
 * recycle it; the others send without reading any reply. Interface results, the marker and the UI
 * settings, come back as binders that become local objects or new proxies.
 */
package maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import lib.vendor.mobile.services.maps.model.GroundOverlayOptions;
import lib.vendor.mobile.services.maps.model.MarkerOptions;
import lib.vendor.mobile.services.shared.binder.BaseProxy;
import lib.vendor.mobile.services.shared.binder.MarkerDelegate;
import lib.vendor.mobile.services.shared.binder.MarkerDelegateStub;
import lib.vendor.mobile.services.shared.binder.ParcelCodec;
import lib.vendor.mobile.services.wrapper.ObjectWrapper;

public final class GoogleMapDelegateProxy extends BaseProxy implements GoogleMapDelegate {
    public GoogleMapDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public final void animateCamera(ObjectWrapper update, int duration, Callback callback) {
        Parcel data = obtainRequest();
        ParcelCodec.writeStrongInterface(data, update);
        data.writeInt(duration);
        ParcelCodec.writeStrongInterface(data, callback);
        // No reply is read, so the call returns with no result from the animation.
        transactWithoutReply(7, data);
    }

    @Override
    public final MarkerDelegate addMarker(MarkerOptions options) {
        Parcel data = obtainRequest();
        ParcelCodec.writeParcelable(data, options);
        Parcel reply = transactWithReply(11, data);
        // The marker binder is read before the reply is recycled; nothing from the reply may be
        // used after recycle.
        MarkerDelegate marker = MarkerDelegateStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return marker;
    }

    @Override
    public final void clear() {
        transactWithoutReply(14, obtainRequest());
    }

    @Override
    public final float getMaxZoomLevel() {
        Parcel reply = transactWithReply(2, obtainRequest());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final UiSettingsDelegate getUiSettings() {
        Parcel reply = transactWithReply(25, obtainRequest());
        UiSettingsDelegate uiSettingsDelegate = null;
        IBinder readStrongBinder = reply.readStrongBinder();
        // A null binder in the reply leaves the result null instead of a proxy wrapping nothing.
        if (readStrongBinder != null) {
            // If the binder lives in this process, queryLocalInterface returns the object itself
            // and no proxy is needed; otherwise a UiSettingsDelegateProxy wraps it for calls
            // across processes.
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
            if (queryLocalInterface instanceof UiSettingsDelegate) {
                uiSettingsDelegate = (UiSettingsDelegate) queryLocalInterface;
            } else {
                uiSettingsDelegate = new UiSettingsDelegateProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return uiSettingsDelegate;
    }

    @Override
    public final void moveCamera(ObjectWrapper update) {
        Parcel data = obtainRequest();
        ParcelCodec.writeStrongInterface(data, update);
        transactWithoutReply(4, data);
    }

    @Override
    public final boolean removeGroundOverlay(GroundOverlayOptions options) {
        Parcel data = obtainRequest();
        ParcelCodec.writeParcelable(data, options);
        Parcel reply = transactWithReply(91, data);
        // Any non-zero int counts as true, so a reply of 1 gives true and 0 gives false.
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    @Override
    public final void setCameraUpdate(ObjectWrapper update) {
        Parcel data = obtainRequest();
        ParcelCodec.writeStrongInterface(data, update);
        transactWithoutReply(5, data);
    }

    @Override
    public final void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        Parcel data = obtainRequest();
        // The listener goes as a binder, so the remote side can call back into it when a marker is
        // clicked.
        ParcelCodec.writeStrongInterface(data, onMarkerClickListener);
        transactWithoutReply(30, data);
    }
}
