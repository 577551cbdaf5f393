package app.cell.scan;

/**
 * Notifications for a new measurement.
 */

public interface ResultListener {
    public void onResult(TimeFixedLocation location);
}
