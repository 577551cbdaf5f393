package app.ui.update.fields;

/**
 * Marker type for objects that supply results to UI field translation.
 */
public interface ResultSource {
}
