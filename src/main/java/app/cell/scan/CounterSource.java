package app.cell.scan;

/**
 * Interface for data usage counter sources
 */
public interface CounterSource {
    /**
     * Returns the counter value
     *
     * @param network   Network to which the counter value is desired
     * @param direction Direction of the data traffic (Receive/Transmit)
     * @param counter   Type of counter
     * @return The requested counter value, or null if the value was not available
     */
    public Long read(DataUsageResult.Network2 network, DataUsageResult.Direction direction, DataUsageResult.Counter counter);
}
