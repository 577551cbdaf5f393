/*
 * Empty interface, implemented by AppConfig, declaring no methods.
 */
package app.apikey;

public interface BaseConfig {

}
