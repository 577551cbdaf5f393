/*
 * An empty class with no members.
 */
package app.jobs2;

public class JobHelper {
}
