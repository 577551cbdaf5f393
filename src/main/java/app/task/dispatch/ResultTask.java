/*
 * TaskDispatcher whose results are ResultSnapshot values, each built from a Bundle.
 */
package app.task.dispatch;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.core.AppDatabase;

@SuppressLint("NewApi")
public final class ResultTask extends TaskDispatcher<TaskDispatcher.TaskParams>

{

    @Override
    public void handleResult(TaskDispatcher.TaskParams params) {
        // The cast requires callers to pass a ResultSnapshot; any other TaskParams subtype throws
        // ClassCastException here.
        ResultSnapshot result = (ResultSnapshot) params;
    }

    public static final class ResultSnapshot extends TaskDispatcher.TaskParams {


        public ResultSnapshot(Bundle bundle) {
            super(bundle);
        }
    }

    public ResultTask(AppDatabase components) {
        super(components);
    }

}
