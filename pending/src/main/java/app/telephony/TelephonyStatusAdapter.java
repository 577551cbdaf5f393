/*
 * Answers SIM, roaming and data availability questions for ConnectionChecker by reading the values
 * held in a ScheduleConfig. The SIM and data flags are nullable Booleans that are unboxed with a
 * default of true, so an unknown value counts as available.
 */
package app.telephony;

import app.config.ScheduleConfig;
import app.core.connectivity.ConnectionChecker;

/**
 * 实现对电话相关信息状态判断功能逻辑模块
 * 提供判断电话状态的方法合集
 */
public final class TelephonyStatusAdapter implements ConnectionChecker {

  public final ScheduleConfig source;

  public TelephonyStatusAdapter(ScheduleConfig source) {
    this.source = source;
  }

  /**
   * 判断是否有对应的Sim卡，未知时为true
   */
  @Override
  public boolean isSimAvailable() {
    Boolean isSimAvailable = source.getSimAvailable();
    // Example: getSimAvailable() returning null gives true, and Boolean.FALSE gives false.
    return isSimAvailable != null ? isSimAvailable.booleanValue() : true;
  }

  /**
   * 判断是否是漫游模式
   */
  @Override
  public boolean isRoaming() {
    // Roaming has no unknown case here; the config's answer is passed through unchanged.
    return source.isRoaming();
  }

  /**
   * 判断是否支持网络卡，未知时为true
   */
  @Override
  public boolean isDataAvailable() {
    Boolean isDataAvailable = source.getDataAvailable();
    return isDataAvailable != null ? isDataAvailable.booleanValue() : true;
  }
}
