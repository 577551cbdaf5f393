/*
 * Turns an address string into a masked form.
 */
package net.calnovan;

public interface Masker {

    String mask(String address);
}
