/*
 * An empty network environment detector with no fields or methods of its own.
 */
package app.net.detect;

public class FallbackDetector implements NetworkEnvironment {
}
