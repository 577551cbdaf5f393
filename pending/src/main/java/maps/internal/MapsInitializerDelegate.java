/*
 * Binder entry point for the maps service that initializes it and hands out the camera-update
 * factory, a FactoryDelegate and new map-fragment delegates.
 */
package maps.internal;

import android.os.IInterface;

import lib.vendor.mobile.services.shared.binder.FactoryDelegate;
import lib.vendor.mobile.services.wrapper.ObjectWrapper;

public interface MapsInitializerDelegate extends IInterface {
    CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate();

    void initialize(ObjectWrapper wrapper, int value);

    FactoryDelegate getFactoryDelegate();

    MapFragmentDelegate newMapFragmentDelegate(ObjectWrapper wrapper);
}
