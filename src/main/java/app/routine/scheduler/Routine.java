/*
 * Describes one scheduled collection job: a name, the task to run, its schedule, the events that
 * interrupt it and a save flag. Instances are created only through RoutineBuilder. equals and
 * hashCode look only at save and name, so routines with the same name and flag compare equal even
 * when their tasks or schedules differ.
 */
package app.routine.scheduler;

import app.model.pair.EventPair;
import d.c.a.n.task.Task;
import schedule.OneShotSchedule;
import schedule.PeriodicSchedule;
import schedule.Schedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Routine implements Serializable {

    public final String name;
    public final Task measurement;
    public final Schedule schedule;
    public List<EventPair> interrupters;
    public final boolean save;


    private Routine(RoutineBuilder builder) {
        this.name = builder.name;
        this.measurement = builder.measurement;
        this.schedule = builder.schedule;
        // The routine keeps the builder's own list object, so later changes through either
        // reference are seen by both.
        this.interrupters = builder.interrupters;
        this.save = builder.save;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Routine routine = (Routine) obj;
        if (save != routine.save) return false;
        // Example: two routines named "speeds" with save true are equal even if one holds a
        // different schedule.
        return name != null ? name.equals(routine.name) : routine.name == null;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal routines always hash alike.
        int result = (save ? 1 : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        return "Routine{" +
                "save=" + save +
                ", name='" + name +
                ", measurement=" + measurement +
                ", schedule=" + schedule +
                ", interrupters=" + interrupters +
                '}';
    }

    /**
     * Callers set the public fields directly. interrupters starts empty and save defaults to true,
     * so a caller sets save only to turn it off.
     */
    public static class RoutineBuilder {

        public String name;
        public Task measurement;
        public Schedule schedule;
        public final List<EventPair> interrupters = new ArrayList<>();
        public boolean save = true;

        public Routine build() {
            // The routine name is copied into periodic and one-shot schedules before building, so
            // the schedule carries the routine's name; other schedule types are left as they are.
            if (schedule instanceof PeriodicSchedule) {
                ((PeriodicSchedule) schedule).name = name;
            }
            if (schedule instanceof OneShotSchedule) {
                ((OneShotSchedule) schedule).name = name;
            }
            // Both measurement and schedule are required; if either is null, throw null raises a
            // NullPointerException.
            if (measurement != null && schedule != null) {
                return new Routine(this);
            } else {
                throw null;
            }
        }
    }

}
