/*
 * Exposes one IntentFilter through a single getter.
 */
package sdk.receiver;

import android.content.IntentFilter;

public interface IntentFilterProvider {

    IntentFilter getIntentFilter();
}
