/*
 * Single-method callback that receives an androidx Fragment instance, so a lambda can implement
 * it.
 */
package app.callback;

import androidx.fragment.app.Fragment;

public interface FragmentListener {
    void onFragmentAttached(Fragment fragment);
}
