package app.cell.scan;

/**
 * A source of {@link TimeFixedLocation} snapshots.
 */

public interface StatusSource {
    /**
     * @return True if the source is ready for reading; false otherwise.
     */
    public boolean isAvailable();

    /**
     * @return Current contents of the source, fixed at this moment in time.
     */
    public TimeFixedLocation getSnapshot();

    /**
     * Registers a listener for new location results.
     */
    public void addListener(ResultListener listener);

    public void removeListener2(ResultListener listener);
}
