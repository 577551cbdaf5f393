/*
 * Marker interface with no methods; ScreenWaitTask only checks its request for null.
 */
package app.jobs2;

public interface JobRequest {
}
