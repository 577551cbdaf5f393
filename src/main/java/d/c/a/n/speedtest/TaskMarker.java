/*
 * Marker type with no members; it adds no behaviour.
 */
package d.c.a.n.speedtest;

public interface TaskMarker {
}
