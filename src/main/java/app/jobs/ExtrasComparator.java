/*
 * Decides whether two job extras Bundles describe the same work by comparing five entries: action
 * name, event trigger, routine, routine name list and SDK method id. Each comparison sets its own
 * flag, and the result is true only when all five flags hold. An entry missing from both Bundles
 * counts as equal in every check, so two empty Bundles match.
 */
package app.jobs;

import android.os.Bundle;

import schedule.ConnectionMonitor;
import app.routine.scheduler.Routine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ExtrasComparator implements BundleMatcher {
    @Override
    public boolean matches(Bundle extras, Bundle oldExtras) {
        boolean actionEqual = false;
        final String extrasAction = extras.getString("extras_action_name");
        final String oldExtrasAction = oldExtras.getString("extras_action_name");
        if (extrasAction == null && oldExtrasAction == null) {
            actionEqual = true;
        } else {
            // A null new action never matches a non-null old one, and equals is only called on the
            // non-null side.
            if (extrasAction != null) {
                if (extrasAction.equals(oldExtrasAction)) {
                    actionEqual = true;
                }
            }
        }
        boolean eventEqual = false;
        Serializable trigger = extras.getSerializable("extras_event");
        Serializable oldTrigger = oldExtras.getSerializable("extras_event");
        // Beide haben kein Event gefeuert. Diese Voraussetzung gibt true zurück, da damit die übrigen
        // Parameter abgeglichen werden müssen.
        if (trigger == null && oldTrigger == null) {
            eventEqual = true;
        } else {
            // Triggers match only when both are ConnectionTrigger and are the very same instance.
            // A non-null trigger of any other type never matches, even against an equal object.
            if (trigger instanceof ConnectionMonitor.ConnectionTrigger && oldTrigger instanceof ConnectionMonitor.ConnectionTrigger) {
                if (trigger == oldTrigger) {
                    eventEqual = true;
                }
            }
        }
        boolean routineEqual = false;
        Serializable extraRoutine = extras.getSerializable("extras_routine");
        Serializable oldExtraRoutine = oldExtras.getSerializable("extras_routine");
        // Wenn beide null sind, gelten sie als gleich
        if (extraRoutine == null && oldExtraRoutine == null) {
            routineEqual = true;
        } else {
            // Routines are compared with equals, so matching follows Routine's own equality. One
            // null and one non-null routine never match.
            if (extraRoutine instanceof Routine && oldExtraRoutine instanceof Routine) {
                if (extraRoutine.equals(oldExtraRoutine)) {
                    routineEqual = true;
                }
            }
        }
        boolean routineNamesEqual = false;
        ArrayList<String> extraRoutineNames = extras.getStringArrayList("extras_routine_name");
        ArrayList<String> oldExtraRoutineNames = oldExtras.getStringArrayList("extras_routine_name");
        // Wenn beide null sind, gelten sie als gleich
        if (extraRoutineNames == null && oldExtraRoutineNames == null) {
            routineNamesEqual = true;
        } else {
            if (extraRoutineNames != null && oldExtraRoutineNames != null) {
                // Lists are compared element by element in order, so [a, b] and [b, a] differ,
                // while two empty lists match.
                if (Arrays.equals(extraRoutineNames.toArray(), oldExtraRoutineNames.toArray())) {
                    routineNamesEqual = true;
                }
            }
        }
        boolean methodCalEqual = false;
        // -10 is returned when the key is absent. A Bundle that stores -10 therefore matches one
        // that lacks the key.
        final int extraMethIden = extras.getInt("extras_sdk_method", -10);
        final int oldExtraMethIden = oldExtras.getInt("extras_sdk_method", -10);
        if (extraMethIden == oldExtraMethIden) {
            methodCalEqual = true;
        }
        return actionEqual && eventEqual && routineEqual && routineNamesEqual && methodCalEqual;
    }
}
