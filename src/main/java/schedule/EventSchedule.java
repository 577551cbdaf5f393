/*
 * Adds no members to Schedule, so instances differ from a plain Schedule only by their class.
 */
package schedule;

public class EventSchedule extends Schedule {
}
