/*
 * Holds one shared Random instance for use across the process.
 */
package app.jobs;

import java.util.Random;

public class RandomSource {
    public static final Random random = new Random();
}
