/*
 * A method-less type for the errors that MetricsListener.onError receives.
 */
package app.video.metrics;

public interface ErrorInfo {

}
