/*
 * Declares a boolean enabled flag with a setter and getter.
 */
package app.storage;

public interface Toggle {
    void setEnabled(boolean value);

    boolean isEnabled();
}
