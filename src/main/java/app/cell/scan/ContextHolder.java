/*
 * Wraps a single Android Context in one public, mutable field for sharing.
 */
package app.cell.scan;

import android.content.Context;

/**
 * Holds a {@link Context}.
 */

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
