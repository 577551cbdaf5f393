/*
 * Static helpers that print to System.err: printMessage prefixes the text with "SLF4J: ", and
 * reportException prints the message, a fixed heading, then the throwable's stack trace. The
 * throwable passed to reportException must not be null.
 */
package app.log.nop;

/**
 * Writes SLF4J diagnostic messages and reported exceptions to System.err.
 */
public final class ConsoleLog {

  public static boolean disabled;

  public static CallerProbe securityProbe;

  public static final class CallerProbe extends SecurityManager {

    private CallerProbe() {
    }

    /**
     * Widens the inherited protected method to public so the caller stack can be read from outside
     * a subclass.
     */
    @Override
    public Class<?>[] getClassContext() {
      return super.getClassContext();
    }
  }

  public static final void printMessage(String msg) {
    System.err.println("SLF4J: " + msg);
  }

  public static final void reportException(String msg, Throwable t) {

    System.err.println(msg);
    System.err.println("Reported exception:");
    t.printStackTrace();
  }
}
