/*
 * Declares no methods; ServiceConnectionHandler accepts it and casts it to SettingsConsentHandler
 * on connection.
 */
package app.service;

public interface ServiceCallback<I> {
}
