/*
 * Carries an action plus an optional trigger, routine names and an SDK method code, assembled
 * through the nested Builder.
 */
package app.routine.scheduler;

import schedule.ConnectionMonitor.ConnectionTrigger;

import java.util.List;

/**
 * Parameters for the routine service, created through {@link Builder}.
 */
public class RoutineServiceParams {
    public String action;
    public Routine routine;
    public ConnectionTrigger event;
    public List<String> routineList;
    public int sdkMethod;

    private RoutineServiceParams(Builder builder) {
        this.action = builder.action;
        this.routine = null;
        this.event = builder.event;
        this.routineList = builder.routineList;
        this.sdkMethod = builder.sdkMethod;
    }

    /**
     * Lists all five fields with m-prefixed labels; action is quoted, and the others use their own
     * toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RoutineServiceParams{");
        sb.append("mAction='").append(action).append('\'');
        sb.append(", mRoutine=").append(routine);
        sb.append(", mEvent=").append(event);
        sb.append(", mRoutineList=").append(routineList);
        sb.append(", mSdkMethod=").append(sdkMethod);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Only action is required. The other fields are public and set directly before build, and
     * sdkMethod stays -10 if left alone.
     */
    public static final class Builder {
        public String action;
        public ConnectionTrigger event;
        public List<String> routineList;
        public int sdkMethod;

        public Builder(String action) {
            this.action = action;
            this.sdkMethod = -10;
        }

        /**
         * Each call makes a new params object that shares the builder's routineList reference.
         */
        public RoutineServiceParams build() {
            return new RoutineServiceParams(this);
        }
    }
}
