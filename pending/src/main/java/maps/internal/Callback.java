/*
 * Binder callback type passed with animateCamera; it declares no methods of its own.
 */
package maps.internal;

import android.os.IInterface;

public interface Callback extends IInterface {
}
