/*
 * Value type for one service state reading: the base state plus three nullable NR values.
 * Snapshots are compared field by field, so the detector can skip repeated readings.
 */
package app.net.detect;

/**
 * Snapshot of the service state reported by the service state detectors.
 */
public class ServiceStateSnapshot {

  /** State of the base service: one of {@link android.telephony.ServiceState} */
  public int state;
  /**
   * Boxed so that a missing value can be null. In comparisons, null equals only null.
   */
  public Integer nrStatus;
  public Integer nrBearer;
  public Integer nrState;

  /**
   * Creates a snapshot.
   */
  public ServiceStateSnapshot(int state, Integer nrStatus, Integer nrBearer, Integer nrState) {
    this.state = state;
    this.nrStatus = nrStatus;
    this.nrBearer = nrBearer;
    this.nrState = nrState;
  }

  /**
   * The classes must match exactly, so a subclass instance never equals a base snapshot. All four
   * fields must match.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    ServiceStateSnapshot that = (ServiceStateSnapshot) obj;

    if (state != that.state) return false;
    if (nrStatus != null ? !nrStatus.equals(that.nrStatus) :
        that.nrStatus != null) return false;
    if (nrState != null ? !nrState.equals(that.nrState) :
        that.nrState != null) return false;
    return nrBearer != null ? nrBearer.equals(that.nrBearer) :
        that.nrBearer == null;
  }

  /**
   * Uses the same four fields as equals and counts null as 0, so equal snapshots hash alike. For
   * example, state 0 with every NR value null gives 0.
   */
  @Override
  public int hashCode() {
    int result = state;
    result = 31 * result + (nrStatus != null ? nrStatus.hashCode() : 0);
    result = 31 * result + (nrBearer != null ? nrBearer.hashCode() : 0);
    result = 31 * result + (nrState != null ? nrState.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("InternalServiceState{");
    sb.append("state=").append(state);
    sb.append(", nrStatus=").append(nrStatus);
    sb.append(", nrBearer=").append(nrBearer);
    sb.append(", nrState=").append(nrState);
    sb.append('}');
    return sb.toString();
  }
}
