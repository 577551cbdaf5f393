/*
 * Receiving end of OnMapReadyCallback, which decodes an incoming binder call into a
 * GoogleMapDelegate and hands it to the subclass's onMapReady.
 */
package maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import lib.vendor.mobile.services.shared.binder.BaseStub;

public abstract class OnMapReadyCallbackStub extends BaseStub implements OnMapReadyCallback {
    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        // Only code 1 is handled; any other code returns false without reading the parcel.
        if (code != 1) {
            return false;
        }
        IBinder readStrongBinder = parcel.readStrongBinder();
        GoogleMapDelegate googleMapDelegate;
        if (readStrongBinder == null) {
            googleMapDelegate = null;
        } else {
            // A map object in this process is used directly and a remote one is wrapped in a
            // GoogleMapDelegateProxy, while a null binder passes null to onMapReady.
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            googleMapDelegate = queryLocalInterface instanceof GoogleMapDelegate ? (GoogleMapDelegate) queryLocalInterface : new GoogleMapDelegateProxy(readStrongBinder);
        }
        onMapReady(googleMapDelegate);
        reply.writeNoException();
        return true;
    }
}
