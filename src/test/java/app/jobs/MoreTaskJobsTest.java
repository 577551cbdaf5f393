package app.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.AppSdk;
import stubs.SpeedTestStandIn;
import stubs.UdpEchoStandIn;

/** The other job types, each run from a manual task; their results are stored and sent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoreTaskJobsTest {
    private final AppSdk sdk = AppSdk.instance;
    private SpeedTestStandIn server;

    /** The SDK is started once per JVM as TaskJobsTest starts it, with its stand-in. */
    @Before
    public void setUp() throws Exception {
        new TaskJobsTest().setUp();
        server = TaskJobsTest.server;
    }

    private void runJob(String job) {
        TaskJobsTest.runTask(RuntimeEnvironment.getApplication(), "job", job);
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            assertTrue(what, System.currentTimeMillis() < deadline);
        }
    }

    /** Runs the job, then SEND_RESULTS once its result is stored; gives the upload (any path) that holds it. */
    private String runAndSend(String job) throws InterruptedException {
        String type = "\"type\":\"" + job + "\"";
        runJob(job);
        await("no " + job + " result stored", () -> !sdk.taskRepository().findIdsByName(job).isEmpty()
                || server.received.stream().anyMatch(u -> u.contains(type)));
        runJob("SEND_RESULTS");
        await("no " + job + " result sent", () -> server.received.stream().anyMatch(u -> u.contains(type)));
        return server.received.stream().filter(u -> u.contains(type)).findFirst().get();
    }

    /** Device info, device installation and the scheduler jobs report versions, config and scheduler state. */
    @Test
    public void deviceAndSchedulerJobsAreSent() throws Exception {
        String hash = "\"CONFIG_HASH\":\"" + sdk.getSettingsStore().getSession().configHash + "\"";
        String info = runAndSend("DEVICE_INFO");
        assertTrue(info, info.contains(hash) && info.contains("\"PM_READ_PHONE_STATE\":false"));
        String installation = runAndSend("DEVICE_INSTALLATION");
        assertTrue(installation, installation.contains(hash) && installation.contains("\"REFLECTION\""));
        String scheduler = runAndSend("SCHEDULER_INFO");
        assertTrue(scheduler, scheduler.contains("\"SCHEDULER_WAITED\":0"));
        String waited = runAndSend("WAIT_FOR_SCHEDULER");
        assertTrue(waited, waited.contains("\"SCHEDULER_WAITED\":1") && waited.contains("\"SCHEDULER_PENDING_JOBS\":\"\""));
    }

    /** UDP (to the echo stand-in), traceroute and public IP (the stand-in's lookup) run with the fetched config's sections. */
    @Test
    public void networkJobsAreSent() throws Exception {
        UdpEchoStandIn echo = UdpEchoStandIn.start(1, 1000);
        try {
            // a config without tasks would keep the stored sections
            server.tasksConfig = "[{\"name\":\"net-power-connected\",\"jobs\":[\"UDP\",\"TRACEROUTE\",\"PUBLIC_IP\"],"
                    + "\"schedule\":{},\"execution_triggers\":[\"POWER_CONNECTED\"],\"interruption_triggers\":[]}]";
            server.backgroundConfig = "{\"ip_lookup_url\":\"" + server.baseUrl() + "/ip\"}";
            server.moreConfig = ",\"udp\":{\"tests\":[{\"echo_factor\":1,\"local_port\":0,\"number_packets_to_send\":5,"
                    + "\"packet_header_size_bytes\":0,\"payload_length_bytes\":20,\"remote_port\":" + echo.port()
                    + ",\"target_send_rate_kbps\":10,\"test_name\":\"echo\",\"url\":\"127.0.0.1\"}]},"
                    + "\"traceroute\":{\"endpoints\":[\"127.0.0.1\"],\"max_hops\":2,\"max_wait_response_ms\":1000}";
            runJob("UPDATE_CONFIG");
            await("config not applied", () -> !sdk.getSettingsStore().getState().udpConfig.udpConfigItems.isEmpty());
            String udp = runAndSend("UDP");
            assertTrue(udp, udp.contains("\"UDP_PACKETS_SENT\":5") && echo.received() == 5);
            // hops with the system ping tool; a host without it gives an event instead
            String trace = runAndSend("TRACEROUTE");
            assertTrue(trace, trace.contains("\"TR_ENDPOINT\":\"127.0.0.1\"")
                    && (trace.contains("\"HOP\":1") || trace.contains("PING_UNAVAILABLE")));
            String ip = runAndSend("PUBLIC_IP");
            assertTrue(ip, ip.contains("\"PUBLIC_IP\":\"127.0.0.1\""));
        } finally {
            echo.stop();
        }
    }
}
