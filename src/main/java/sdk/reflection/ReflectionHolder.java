/*
 * Holds one ReflectiveGetter, fixed at construction, for callers to share.
 */
package sdk.reflection;

import org.jetbrains.annotations.NotNull;

public final class ReflectionHolder {
    @NotNull public final ReflectiveGetter reflector;

    public ReflectionHolder(@NotNull ReflectiveGetter reflector) {
        this.reflector = reflector;
    }
}
