package app.uiupdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService;
import com.raltatia.datacollection.internal.SynchronousService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.speedtest.ipc.SynchronousInterface;
import app.util2.AppContext;
import app.util3.DisplayUtils;

/**
 * A client bound to the run-level service sets the SDK's run level (the state job is
 * scheduled with it) and switches the auto export of upload batches on.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronousServiceTest {

    @Test
    public void aBoundClientSetsTheRunLevelAndAutoExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        // nothing leaves the machine: the SDK's endpoints point at a closed local port
        app.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                .putString("endpoint_override", "http://127.0.0.1:9").commit();
        // the SDK initialised with the app's key, as the consent screen does
        DisplayUtils.initDataCollection(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();

        SynchronousService service = Robolectric.setupService(SynchronousService.class);
        SynchronousInterface client = SynchronousInterface.Stub.asInterface(
                service.onBind(new Intent(app, SynchronousService.class)));
        client.setThreadCount(2);
        client.setEnabled(true);

        List<Integer> states = new ArrayList<>();
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(RemoteConfigRetryJobService.class.getName())) {
                states.add(job.getTransientExtras().getInt(RemoteConfigRetryJobService.EXTRA_STATE));
            }
        }
        assertTrue(states.toString(), states.contains(2));
        assertTrue(AppContext.isAutoExportCacheEnabled());
    }
}
