/*
 * Serializable logger base whose toString appends "(NOP)" to the runtime class name.
 */
package app.log.nop;

import java.io.Serializable;

public abstract class AbstractNopLogger implements app.log.Logger, Serializable {

    public String toString() {
        return getClass().getName() + "(NOP)";
    }
}
