package app.common;

/**
 * A default shared by the stores; each Defaults copies it when built.
 */
public final class SharedDefaults {
    public static int defaultValue;
}
