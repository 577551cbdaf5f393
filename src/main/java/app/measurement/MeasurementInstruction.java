/*
 * Carries one measurement request: a name, the Task to run, whether the result is saved to the
 * database, a background flag that defaults to true, and a time that stays -1 unless set.
 */
package app.measurement;

import d.c.a.n.task.Task;

public class MeasurementInstruction {

    public Task measurement;
    public String name;
    public boolean background = true;
    public boolean saveToDb = true;
    public long time = -1;

    /**
     * This constructor leaves background at true and time at -1.
     */
    public MeasurementInstruction(String name, Task measurement, boolean saveToDb) {
        this.name = name;
        this.measurement = measurement;

        this.saveToDb = saveToDb;
    }

    public static MeasurementInstruction sInstance;

    /**
     * The copy shares the same Task object as other, so any state held inside the task is not
     * duplicated.
     */
    public MeasurementInstruction(MeasurementInstruction other) {
        // Copy all fields
        name = other.name;
        saveToDb = other.saveToDb;
        time = other.time;

        // Shallow copy of the measurement
        measurement = other.measurement;
        background = other.background;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MeasurementInstruction{");
        sb.append("mMeasurement=").append(measurement);
        sb.append(", mName='").append(name).append('\'');
        sb.append(", saveToDb=").append(saveToDb);
        sb.append(", mTime=").append(time);
        sb.append(", mIsBackground=").append(background);
        sb.append('}');
        return sb.toString();
    }
}
