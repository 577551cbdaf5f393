/*
 * Contract for a startable, cancellable job that reports either a DeviceLocation or an error
 * message to its listener.
 */
package job;

import app.config.model.DeviceLocation;
import app.config.model.LocationSettings;

public interface JobController {

    void setListener(JobListener listener);

    void start();

    void cancel();

    DeviceLocation getCallback();

    LocationSettings getJob();

    interface JobListener {
        public void onResult(DeviceLocation location);
        public void onError(String error);
    }

}
