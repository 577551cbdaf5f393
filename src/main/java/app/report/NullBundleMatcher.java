/*
 * A BundleMatcher that reports no match for any pair of bundles, nulls included.
 */
package app.report;

import android.os.Bundle;

import app.jobs.BundleMatcher;

public class NullBundleMatcher implements BundleMatcher {
    @Override
    public boolean matches(Bundle bundle, Bundle bundle2) {
        return false;
    }
}
