/*
 * Client-side proxy that forwards each fragment lifecycle step to a remote map fragment over
 * binder, so the host fragment passes its own lifecycle calls through here. Most steps are one-way
 * sends. onCreateView returns the remote view wrapped in an ObjectWrapper, and onSaveInstanceState
 * writes the remote state back into the caller's bundle.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.GoogleMapOptions;

import lib.vendor.mobile.services.shared.binder.BaseProxy;
import lib.vendor.mobile.services.shared.binder.ParcelCodec;
import lib.vendor.mobile.services.wrapper.ObjectWrapper;

public final class MapFragmentDelegateProxy extends BaseProxy implements MapFragmentDelegate {
    public MapFragmentDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final void getMapAsync(OnMapReadyCallback onMapReadyCallback) {
        Parcel data = obtainRequest();
        ParcelCodec.writeStrongInterface(data, onMapReadyCallback);
        // The map arrives later through the callback's onMapReady, not as a return value.
        transactWithoutReply(12, data);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Parcel data = obtainRequest();
        ParcelCodec.writeParcelable(data, bundle);
        transactWithoutReply(3, data);
    }

    @Override
    public final ObjectWrapper onCreateView(ObjectWrapper inflater, ObjectWrapper container, Bundle bundle) {
        Parcel data = obtainRequest();
        ParcelCodec.writeStrongInterface(data, inflater);
        ParcelCodec.writeStrongInterface(data, container);
        // The inflater and container go as binders and the saved state as a parcelable, in the
        // order the remote side reads them.
        ParcelCodec.writeParcelable(data, bundle);
        Parcel reply = transactWithReply(4, data);
        // The created view comes back as a binder wrapped in an ObjectWrapper, and it is read
        // before the reply is recycled.
        ObjectWrapper view = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return view;
    }

    @Override
    public final void onDestroy() {
        transactWithoutReply(15, obtainRequest());
    }

    @Override
    public final void onDestroyView() {
        transactWithoutReply(8, obtainRequest());
    }

    @Override
    public final void onInflate(ObjectWrapper wrapper, GoogleMapOptions googleMapOptions, Bundle bundle) {
        Parcel data = obtainRequest();
        ParcelCodec.writeStrongInterface(data, wrapper);
        ParcelCodec.writeParcelable(data, googleMapOptions);
        ParcelCodec.writeParcelable(data, bundle);
        transactWithoutReply(2, data);
    }

    @Override
    public final void onLowMemory() {
        transactWithoutReply(9, obtainRequest());
    }

    @Override
    public final void onPause() {
        transactWithoutReply(16, obtainRequest());
    }

    @Override
    public final void onResume() {
        transactWithoutReply(5, obtainRequest());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Parcel data = obtainRequest();
        ParcelCodec.writeParcelable(data, bundle);
        Parcel reply = transactWithReply(10, data);
        // A non-zero flag means state follows in the reply, and readFromParcel then loads it into
        // the caller's bundle in place. So bundle must be non-null whenever the remote side
        // returns state.
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onStart() {
        transactWithoutReply(6, obtainRequest());
    }

    @Override
    public final void onStop() {
        transactWithoutReply(7, obtainRequest());
    }
}
