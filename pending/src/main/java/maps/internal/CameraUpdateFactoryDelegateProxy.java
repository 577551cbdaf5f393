/*
 * Client-side proxy that sends camera-update requests across a binder and unwraps the reply into
 * an ObjectWrapper, the type that GoogleMapDelegate's camera calls accept.
 */
package maps.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import lib.vendor.mobile.services.shared.binder.BaseProxy;
import lib.vendor.mobile.services.shared.binder.ParcelCodec;
import lib.vendor.mobile.services.wrapper.ObjectWrapper;

public final class CameraUpdateFactoryDelegateProxy extends BaseProxy implements CameraUpdateFactoryDelegate {
    public CameraUpdateFactoryDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final ObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
        Parcel data = obtainRequest();
        ParcelCodec.writeParcelable(data, latLng);
        data.writeFloat(zoom);
        // The argument order, position then zoom, and the code 9 must match what the remote side
        // reads.
        Parcel reply = transactWithReply(9, data);
        ObjectWrapper update = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The wrapper is read before recycling, because the reply parcel must not be touched after
        // recycle.
        reply.recycle();
        return update;
    }
}
