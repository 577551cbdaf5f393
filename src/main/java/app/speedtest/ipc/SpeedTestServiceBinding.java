/*
 * Marker interface with no methods; SpeedTestCallbackHolder implements it.
 */
package app.speedtest.ipc;

public interface SpeedTestServiceBinding {

}
