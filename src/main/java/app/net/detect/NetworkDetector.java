/*
 * Polls the network type on a background thread and passes the results to an optional listener.
 * start and stop manage the single worker thread held in a field.
 */
package app.net.detect;

public class NetworkDetector {
  public NetworkChangeListener listener;
  public Thread thread;
  public NetworkStateProvider networkSource;

  public NetworkDetector(NetworkStateProvider networkProvider) {
    this.networkSource = networkProvider;
    this.listener = null;
  }

  public NetworkDetector(NetworkStateProvider networkProvider, NetworkChangeListener client) {
    this.networkSource = networkProvider;
    this.listener = client;
  }

  public boolean stop() {
    // stop only interrupts the thread, and the poll ends at its next loop check, so a true result
    // does not mean the thread has finished.
    boolean alive = this.thread != null && this.thread.isAlive();
    if (alive) {
      this.thread.interrupt();
    }
    return alive;
  }

  public boolean start() {
    // A new thread is made only when none exists, the old one has ended, or it has been
    // interrupted. Otherwise start returns false and the running poll carries on.
    if (this.thread == null || !this.thread.isAlive() || this.thread.isInterrupted()) {
      this.thread = new Thread(new NetworkPollTask(this));
      this.thread.setName("CONTINUOUS_NETWORK_DETECTOR_THREAD");
      this.thread.start();
      return true;
    }
    return false;
  }
}
