package app.telephony.net;

import app.connectivity.TelephonyInfoProvider;

import java.util.List;

import kotlin.collections.CollectionsKt__CollectionsKt;

/**
 * Telephony provider that reports nothing: every lookup returns null, whatever the index.
 */
public final class NullCellInfo implements TelephonyInfoProvider {
  /**
   * Returns an empty list, not null, so callers can iterate without a check.
   */
  @Override public List<Integer> getCellIds() {
    return cellIds;
  }

  /**
   * Shared empty list; it holds no entries.
   */
  public final List<Integer> cellIds = CollectionsKt__CollectionsKt.emptyList();

  @Override public Integer getCellId() {
    return null;
  }

  @Override public String getNameAt(int i) {
    return null;
  }

  @Override public Integer getCodeAt(int i) {
    return null;
  }

  @Override public String getName() {
    return null;
  }

  @Override public Integer getLevelAt(int i) {
    return null;
  }

  @Override public Boolean isEnabledAt(int i) {
    return null;
  }

  @Override public Integer getCountAt(int i) {
    return null;
  }

  @Override public String getLabelAt(int i) { return null; }

  @Override public String getTypeAt(int i) { return null; }

  @Override public String getValueAt(int i) { return null; }

  @Override public Integer getIndexAt(int i) { return null; }

  @Override public Boolean isActiveAt(int i) { return null; }

  @Override public Boolean isValidAt(int i) { return null; }

  @Override public Boolean isReadyAt(int i) { return null; }

  @Override public Boolean isSetAt(int i) { return null; }
}
