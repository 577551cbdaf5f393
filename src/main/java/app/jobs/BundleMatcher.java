/*
 * Contract for deciding whether two Bundles count as matching.
 */
package app.jobs;

import android.os.Bundle;

public interface BundleMatcher {
    boolean matches(Bundle object, Bundle object2);
}
