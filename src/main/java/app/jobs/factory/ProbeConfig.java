package app.jobs.factory;

/**
 * The settings a probe run is given (ProbeParams).
 */
public class ProbeConfig {
}
