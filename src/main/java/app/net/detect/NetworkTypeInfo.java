package app.net.detect;

/**
 * A data class to hold the network type info.
 */
public class NetworkTypeInfo {
  /**
   * Both are -1 when there is no active network or it cannot be read.
   */
  public int type;
  public int subtype;

  public NetworkTypeInfo(int type, int subtype) {
    this.type = type;
    this.subtype = subtype;
  }
}
