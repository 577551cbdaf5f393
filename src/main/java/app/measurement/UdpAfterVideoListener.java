/*
 * Starts the owning speed test's UDP test, named udp_after_video, whenever the observed video test
 * reports finish.
 */
package app.measurement;

public class UdpAfterVideoListener implements FinishListener {

    public final SpeedTest owner;

    public UdpAfterVideoListener(SpeedTest owner) {
        this.owner = owner;
    }

    @Override public void onFinish() {
        owner.startUdpTest("udp_after_video");
    }
}
