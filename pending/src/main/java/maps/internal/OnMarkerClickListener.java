/*
 * Binder listener type for marker clicks; it declares no methods of its own.
 */
package maps.internal;

import android.os.IInterface;

public interface OnMarkerClickListener extends IInterface {
}
