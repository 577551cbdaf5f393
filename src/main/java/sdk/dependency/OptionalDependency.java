/*
 * Lists optional dependencies, each paired with the fully qualified class name that identifies it,
 * readable through className or getClassName.
 */
package sdk.dependency;

public enum OptionalDependency {
    EXOPLAYER("com.google.android.exoplayer2.SimpleExoPlayer"),
    REFLECTION("com.raltatia.reflection.ReflectionConfig");

    public final String className;

    OptionalDependency(String className) {
        this.className = className;
    }

    public final String getClassName() {
        return this.className;
    }
}
