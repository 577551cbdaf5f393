/*
 * Monitor whose start and stop do nothing; REFRESH_BASE_ROUTINES uses it.
 */
package schedule;

public class NoOpMonitor implements EventMonitor {

    @Override
    public void startMonitoring() {

    }

    @Override
    public void stopMonitoring() {

    }
}
