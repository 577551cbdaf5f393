/*
 * Binder interface for one map instance, covering camera moves and animation, markers, ground
 * overlays, clearing, the zoom limit, UI settings and a marker-click listener. Its camera calls
 * take the ObjectWrapper made by CameraUpdateFactoryDelegate.
 */
package maps.internal;

import android.os.IInterface;

import lib.vendor.mobile.services.maps.model.GroundOverlayOptions;
import lib.vendor.mobile.services.maps.model.MarkerOptions;
import lib.vendor.mobile.services.shared.binder.MarkerDelegate;
import lib.vendor.mobile.services.wrapper.ObjectWrapper;

public interface GoogleMapDelegate extends IInterface {
    void animateCamera(ObjectWrapper update, int duration, Callback callback);

    MarkerDelegate addMarker(MarkerOptions options);

    void clear();

    float getMaxZoomLevel();

    UiSettingsDelegate getUiSettings();

    void moveCamera(ObjectWrapper update);

    boolean removeGroundOverlay(GroundOverlayOptions options);

    void setCameraUpdate(ObjectWrapper update);

    void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener);
}
