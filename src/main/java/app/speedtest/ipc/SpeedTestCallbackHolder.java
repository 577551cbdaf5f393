/*
 * Keeps a SpeedTestCallback in a final field, typed as a SpeedTestServiceBinding.
 */
package app.speedtest.ipc;

import com.raltatia.datacollection.internal.SpeedTestService;

public class SpeedTestCallbackHolder implements SpeedTestServiceBinding {

    public final SpeedTestCallback callback;

    public SpeedTestCallbackHolder(SpeedTestService service, SpeedTestCallback callb) {
        this.callback = callb;
    }
}
