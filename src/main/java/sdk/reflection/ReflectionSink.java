/*
 * A marker interface with no methods, passed to ReflectionManager when it builds its listener.
 */
package sdk.reflection;

public interface ReflectionSink {
}
