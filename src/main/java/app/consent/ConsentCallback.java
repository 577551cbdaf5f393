/*
 * Marker interface with no methods, used as the callback type that ConsentAnalytics holds.
 */
package app.consent;

public interface ConsentCallback {
}
