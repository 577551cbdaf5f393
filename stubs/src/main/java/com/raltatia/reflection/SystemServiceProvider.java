// Stand-in for an outside library (com.raltatia.reflection), absent from this project; written from its callers only.
package com.raltatia.reflection;

import android.content.Context;

/**
 * Looks up the Android system services that a reflection run reads from.
 */
public class SystemServiceProvider {

    private final Context context;

    public SystemServiceProvider(Context context) {
        this.context = context;
    }

    /** The system service of that name, or null when the context has none. */
    public Object getService(String name) {
        try {
            return context.getSystemService(name);
        } catch (Exception e) {
            return null;
        }
    }
}
