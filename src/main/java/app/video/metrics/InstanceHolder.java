/*
 * Holds one static InstanceHolder reference shared by the whole process; it starts null.
 */
package app.video.metrics;

public class InstanceHolder {
    public static InstanceHolder instance;
}
