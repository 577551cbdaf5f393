package app.net.detect;

/**
 * Common type of the network environment detectors.
 */
public interface NetworkEnvironment {
}
