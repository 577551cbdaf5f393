/*
 * Marker interface with no methods, implemented by JobContext; ScreenWaitTask casts its token back
 * to that class.
 */
package app.jobs2;

public interface JobToken {
}
