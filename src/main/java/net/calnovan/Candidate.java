/*
 * Holds a string value and a final flag saying whether it is valid.
 */
package net.calnovan;

public class Candidate {

    public final String value;

    public final boolean valid;

    public Candidate(String value, boolean valid) {
        this.value = value;
        this.valid = valid;
    }

}
