package device.report.probe;

/**
 * The battery's state as the last battery broadcast gives it; null when there is none.
 */
public interface BatteryReader {
    Integer getPlugged();

    String getTechnology();

    Boolean isPresent();

    Integer getScale();

    Integer getLevel();

    Integer getTemperature();

    Integer getVoltage();

    Integer getStatus();

    Integer getHealth();
}
