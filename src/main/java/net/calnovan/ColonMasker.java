/*
 * Masks colon-separated addresses, replacing the last two parts with x.
 */
package net.calnovan;

public class ColonMasker extends SeparatorMasker {
    @Override
    public String separatorRegex() {
        return "\\:";
    }

    @Override
    public String separator() {
        return ":";
    }
}
