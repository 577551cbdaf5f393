/*
 * Reads values by calling no-argument methods through reflection, trying a list of method names
 * until one succeeds.
 */
package sdk.reflection;

import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public final class ReflectiveGetter {

    @Nullable
    public static Object getIntegerOrDefault(
      ReflectiveGetter reflectiveGetter, String service, String[] methodNames, Object methodClass,
      Object object, int i) {

        // Passes null as the default, so a null result means no name resolved or the method
        // returned null.
        return reflectiveGetter.getInteger(service, methodNames, methodClass, null);
    }

    @Nullable
    public final <T> T getInteger(String serviceName,
                                  String[] methodNames,
                                  Object methodClass,
                                  T nullDefault) {

        String msg = "getInteger called with: " + serviceName + ", " +
          methodNames + ", " + methodClass + ", " + nullDefault;

        // For each name, loads the class named serviceName, then finds and invokes that public
        // no-argument method on methodClass. Any exception or NoClassDefFoundError moves on to the
        // next name, so for names {a, b} where a is missing, b's result is returned.
        for (String method : methodNames) {
            try {
                Class<?> clazz = Class.forName(String.valueOf(serviceName));
                Method m = clazz.getMethod(method);
                Object invoke = m.invoke(methodClass);

                // This is an unchecked cast: a result of another type fails only where the caller
                // uses it as T.
                return (T) invoke;
            } catch (NoClassDefFoundError | Exception ignored) {
            }
        }

        return nullDefault;
    }
}
