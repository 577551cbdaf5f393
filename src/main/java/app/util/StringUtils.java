/*
 * Provides static helpers for strings that may be null or empty. They parse a
 * "key:value,key:value" list into an ordered map, parse numbers with a default, remove a shutdown
 * hook even while the JVM exits, and shorten text with an ellipsis.
 */
package app.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static Map<String, String> parseMap(String value, String name) {
        if (isEmpty(value)) {
            // Empty input returns an immutable empty map, while any other input returns a mutable
            // LinkedHashMap.
            return Collections.emptyMap();
        }

        String[] keyValues = value.split(",");
        // Keeps entries in input order; when a key appears twice, the later value wins. Example:
        // "a:1,b:2" gives {a=1, b=2}.
        HashMap<String, String> parameters = new LinkedHashMap<String, String>();
        for (String keyValue : keyValues) {
            String[] parts = keyValue.split(":");
            // "a:1:2" throws, and so does "a:", because split drops trailing empty strings and
            // leaves a single part.
            if (parts.length != 2) {
                throw new IllegalArgumentException("Invalid " + name + " entry: " + keyValue);
            }
            parameters.put(parts[0], parts[1]);
        }
        return parameters;
    }

    public static Integer parseIntOrDefault(String value, Integer defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        } else {
            // Text that is not a number, or that has surrounding spaces, throws
            // NumberFormatException instead of returning the default.
            return Integer.parseInt(value);
        }
    }

    public static Long parseLongOrDefault(String value, Long defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        } else {
            return Long.parseLong(value);
        }
    }

    public static boolean removeShutdownHookSafely(Thread t) {
        try {
            // removeShutdownHook throws IllegalStateException once the JVM has started shutting
            // down.
            return Runtime.getRuntime().removeShutdownHook(t);
        } catch (IllegalStateException e) {
            if (e.getMessage().equals("Shutdown in progress")) {
                // Application is already exiting
                return false;
            } else {
                // Any other IllegalStateException is passed on to the caller.
                throw e;
            }
        }
    }

    public static String truncate(String text, int maxLength) {
        if (text == null) {
            return null;
        } else if (text.length() > maxLength) {
            // Requires maxLength of at least 3 when truncating. Example: "abcdefgh" with 6 gives
            // "abc...", exactly six characters.
            return text.substring(0, maxLength - 3) + "...";
        } else {
            return text;
        }
    }

}
