/*
 * Binder interface for turning map UI features on and off: the compass, rotate and scroll
 * gestures, zoom controls and one more option.
 */
package maps.internal;

import android.os.IInterface;

public interface UiSettingsDelegate extends IInterface {
    void setUiOptionEnabled(boolean enabled);

    void setCompassEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);

    void setScrollGesturesEnabled(boolean enabled);

    void setZoomControlsEnabled(boolean enabled);
}
