/*
 * Serializable schedule holding a name and a list of interrupting triggers that starts empty, and
 * toString prints both fields. Because ConnectionTrigger is an enum, the list serializes each
 * entry by constant name.
 */
package schedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Schedule implements Serializable {

    public String name;
    public List<ConnectionMonitor.ConnectionTrigger> interrupterEvents = new ArrayList<>();

    @Override
    public String toString() {
        return "Schedule{" +
                "name='" + name + '\'' +
                ", interrupterEvents=" + interrupterEvents +
                '}';
    }
}
