package net.calnovan;

/**
 *
 * This class holds tow <code>Masker</code>
 * <ul>
 *     <li>primary</li>
 *     <li>secondary</li>
 * </ul>
 */
public class ResolverPair {

    public Masker primary;
    public Masker secondary;

    /**
     * Argument order sets primary, then secondary; neither is checked for null.
     */
    public ResolverPair(Masker resolver, Masker resolverAlt) {
        this.primary = resolver;
        this.secondary = resolverAlt;
    }
}
