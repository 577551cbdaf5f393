/*
 * Receiving end of a marker-click listener, which decodes the clicked marker from the incoming
 * call and answers the remote side with true once a listener is attached.
 */
package maps.internal;

import android.os.Parcel;

import app.mobile.client.ui.screens.main.sdk.map.MapScreen$MarkerHandler;
import lib.vendor.mobile.core.util.Checks;
import lib.vendor.mobile.services.maps.MapClient;
import lib.vendor.mobile.services.maps.MarkerClickListenerAdapter;
import lib.vendor.mobile.services.shared.binder.BaseStub;
import lib.vendor.mobile.services.shared.binder.MarkerDelegate;
import lib.vendor.mobile.services.shared.binder.MarkerDelegateStub;
import lib.vendor.mobile.services.shared.binder.ParcelCodec;

public abstract class OnMarkerClickListenerStub extends BaseStub implements OnMarkerClickListener {
    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        MarkerDelegate marker = MarkerDelegateStub.asInterface(parcel.readStrongBinder());
        // The cast assumes every instance is a MarkerClickListenerAdapter, so any other subclass
        // fails here with a ClassCastException.
        MapClient.MarkerClickListener listener = ((MarkerClickListenerAdapter) this).listener;
        // The marker is checked to be non-null before any reply is written.
        Checks.checkNotNull(marker);
        if (((MapScreen$MarkerHandler) listener) != null) {
            reply.writeNoException();
            ParcelCodec.writeBoolean(reply, true);
            return true;
        }
        throw null;
    }
}
