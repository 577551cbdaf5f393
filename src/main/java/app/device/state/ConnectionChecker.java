package app.device.state;

/**
 * Checks consulted before reading connectivity; NetworkStateProvider calls only hasPermission.
 */
public interface ConnectionChecker {
  /**
   * @return {@code true} if the Context has the right permission.
   */
  boolean hasPermission();

  boolean isReady();

  boolean isAllowed();
}
