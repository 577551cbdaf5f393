package net.calnovan;

/**
 *
 * Masks input by dot separator
 */
public class DotMasker extends SeparatorMasker {


    @Override
    public String separatorRegex() {
        // Escaped because split takes a regex, where a bare dot matches anything.
        return "\\.";
    }

    @Override
    public String separator() {
        return ".";
    }
}
