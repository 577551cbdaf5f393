/*
 * Pairs a URL with the list of Candidate values found for it.
 */
package net.calnovan;

import java.util.ArrayList;

public class ParseResult {

    public final String url;

    public final ArrayList<Candidate> candidates;

    public ParseResult(String url, ArrayList<Candidate> candidates) {
        this.url = url;
        this.candidates = candidates;
    }
}
