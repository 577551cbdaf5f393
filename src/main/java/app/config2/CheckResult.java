package app.config2;

/**
 * Outcome of the checks made before a manual speed test: SUCCESS, or FAILURE with the error
 * code that is passed back to the caller (SpeedTestCallback.onError).
 */
public final class CheckResult {
    public enum Status {SUCCESS, FAILURE}

    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK_PERMISSION = 1;
    public static final int ERROR_NO_TEST_SERVERS = 2;
    public static final int ERROR_SDK_NOT_INITIALISED = 3;

    public int errorCode;

    public CheckResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @param sdkState the SDK's stored run level; -1 when the SDK was never initialised
     */
    public Status statusFor(int sdkState) {
        if (errorCode == ERROR_NONE && sdkState == -1) {
            errorCode = ERROR_SDK_NOT_INITIALISED;
        }
        return errorCode == ERROR_NONE ? Status.SUCCESS : Status.FAILURE;
    }
}
