/*
 * Empty interface that declares no methods at all.
 */
package app.callback;

public interface TimeSliderListener {

}
