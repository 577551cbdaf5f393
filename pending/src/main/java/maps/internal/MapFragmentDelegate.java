/*
 * Binder interface that mirrors a map fragment's lifecycle, from inflate and create through view
 * creation, start, resume, pause, stop and destroy. It also covers state saving, a low-memory
 * notice and an asynchronous request for the map through OnMapReadyCallback.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.maps.GoogleMapOptions;

import lib.vendor.mobile.services.wrapper.ObjectWrapper;

public interface MapFragmentDelegate extends IInterface {
    void getMapAsync(OnMapReadyCallback onMapReadyCallback);

    void onCreate(Bundle bundle);

    ObjectWrapper onCreateView(ObjectWrapper inflater, ObjectWrapper container, Bundle bundle);

    void onDestroy();

    void onDestroyView();

    void onInflate(ObjectWrapper wrapper, GoogleMapOptions googleMapOptions, Bundle bundle);

    void onLowMemory();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle bundle);

    void onStart();

    void onStop();
}
