package app.sdk.measure.core.base.config;

/**
 * The settings of the legacy remote config (implemented by app.config2.AppSettings; callers cast
 * to it).
 */
public interface ConfigProvider {
}
