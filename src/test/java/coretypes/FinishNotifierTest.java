package coretypes;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.measurement.FinishListener;
import app.measurement.FinishNotifier;

import static org.junit.Assert.assertEquals;

/** The finish contract every measurement task rests on (routines detach their listener on finish). */
public class FinishNotifierTest {

    static class Task extends FinishNotifier {
    }

    @Test
    public void eachListenerIsToldOnceAndMayDetachItself() {
        final Task task = new Task();
        final List<String> calls = new ArrayList<>();
        FinishListener detacher = new FinishListener() {
            @Override
            public void onFinish() {
                calls.add("detacher");
                task.removeOnFinishListener(this);
            }
        };
        FinishListener other = new FinishListener() {
            @Override
            public void onFinish() {
                calls.add("other");
            }
        };
        task.addOnFinishListener(detacher);
        task.addOnFinishListener(detacher);
        task.addOnFinishListener(other);
        task.addOnFinishListener(null);

        task.notifyFinish();
        assertEquals("[detacher, other]", calls.toString());

        task.notifyFinish();
        assertEquals("[detacher, other, other]", calls.toString());
    }
}
