/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package c.x;

public interface b_2 {
}
