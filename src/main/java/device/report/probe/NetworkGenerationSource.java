package device.report.probe;

import android.telephony.ServiceState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the 5G (NR) state out of a ServiceState. The platform prints it as "nrState=NAME" in
 * ServiceState.toString(); the name is mapped to the platform's NR_STATE codes.
 */
public class NetworkGenerationSource {

    /** The NR states with the platform's codes (NetworkRegistrationInfo.NR_STATE_*). */
    public enum ConnectionState {
        NONE(0), RESTRICTED(1), NOT_RESTRICTED(2), CONNECTED(3);

        public final int code;

        ConnectionState(int code) {
            this.code = code;
        }
    }

    /** Same default as the config's regex_nrstate. */
    public static final Pattern NR_STATE = Pattern.compile("(?<=nrState=)(.*?)(?=\\W)");

    /**
     * Returns the NR state code, or null when the state is missing or not printed.
     */
    public Integer resolveNrState(ServiceState serviceState, String simOperator) {
        if (serviceState == null) return null;
        Matcher matcher = NR_STATE.matcher(serviceState.toString());
        if (!matcher.find()) return null;
        for (ConnectionState state : ConnectionState.values()) {
            if (state.name().equals(matcher.group())) return state.code;
        }
        return null;
    }
}
