/*
 * Binder interface that turns a position and zoom into a camera update, returned as a wrapped
 * object.
 */
package maps.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

import lib.vendor.mobile.services.wrapper.ObjectWrapper;

public interface CameraUpdateFactoryDelegate extends IInterface {
    ObjectWrapper newLatLngZoom(LatLng latLng, float zoom);
}
