package app.util3;

import android.content.Context;

import app.util2.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for resources
 */

public class ResourceUtils {

    public static Map<String, Integer> resourceCache = new HashMap<>();

    // Generic method used to get a resource ID from the String of the name:
    public static int getResourceId(String pVariableName, Class<?> pClass, Context context) {
        // The resource type is the lowercase simple class name: for R.drawable.class and "monster"
        // the type is "drawable" and the key "monsterdrawable".
        String resourceName = pClass.getSimpleName().toLowerCase();
        String key = pVariableName + pClass.getSimpleName();

        // -- check cache
        Integer cachedIdentifier = resourceCache.containsKey(key) ? resourceCache.get(key) : null;
        if (cachedIdentifier != null) {
            return cachedIdentifier;
        }

        // -- not found in cache ... get
        Integer identifier = Integer.valueOf(-1);
        try {
            // getIdentifier returns 0 for an unknown name; that 0, and the -1 left by an
            // exception, are cached like real IDs.
            identifier = context.getResources().getIdentifier( pVariableName, resourceName, context.getPackageName() );
        } catch (Exception e) {
            AppContext.logError( "ResourceFromString", e );
        }
        resourceCache.put( pVariableName + pClass.getSimpleName(), identifier );

        // -- result
        return identifier;
    }
}
