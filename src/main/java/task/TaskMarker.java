/*
 * Empty marker type; LogEntry stores one instance in its final lock field.
 */
package task;

public final class TaskMarker {

}
