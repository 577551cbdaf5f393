/*
 * Runs each command at once on the calling thread and drops any NullPointerException it throws.
 */
package app.net.detect;

import java.util.concurrent.Executor;

public class SafeExecutor implements Executor {
  @Override
  public void execute(Runnable command) {
    try {
      command.run();
    }
    catch (NullPointerException e) {
      // Do nothing.
    }
  }
}
