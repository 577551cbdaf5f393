/*
 * Declares no members; it is an empty final class.
 */
package sdk.dependency;

public final class DependencyRegistry {
}
