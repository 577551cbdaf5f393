/*
 * Groups alternative getter names for four LTE metrics. ReflectiveGetter.getInteger tries an
 * array's names in order and returns the first that resolves.
 */
package sdk.reflection;

public final class LteMethodNames {

    public static final String[] rsrpMethods = new String[]{
      "getLteRsrp", "getHtcLteRsrp", "getLteRSRP",
    };
    public static final String[] rsrqMethods = new String[]{
      "getLteRsrq", "getHtcLteRsrq", "getLteRSRQ",
    };
    public static final String[] rssnrMethods = new String[]{
      "getLteRssnr", "getLteSnr", "getLteRSSNR",
    };
    public static final String[] cqiMethods = new String[]{"getLteCqi", "getltecqi"};
}
