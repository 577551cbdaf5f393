/*
 * Stand-in for the UDP echo server of the routine SDK's UDP test (test support, not part of the
 * app). It listens on 127.0.0.1 on a free port and sends every datagram it receives back to its
 * sender echoFactor times, unchanged (the config's "echo_factor"). Bounded: it echoes at most
 * maxPackets datagrams and drops the later ones (lost echoes; the port stays open until stop(), so
 * the sender sees no refusal); it also counts what it received.
 * The app is pointed here by a setting, the UDP config test entry
 * {"host": "127.0.0.1", "remote_port": port(), "echo_factor": ...} (config.udp.tests).
 * Start: UdpEchoStandIn s = UdpEchoStandIn.start(2, 1000); s.port(); s.received(); s.stop();
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

public final class UdpEchoStandIn {
    private final DatagramSocket socket;
    private final int echoFactor;
    private final int maxPackets;
    private final AtomicInteger received = new AtomicInteger();
    private final Thread thread;

    private UdpEchoStandIn(DatagramSocket socket, int echoFactor, int maxPackets) {
        this.socket = socket;
        this.echoFactor = echoFactor;
        this.maxPackets = maxPackets;
        this.thread = new Thread(this::serve, "UdpEchoStandIn");
        this.thread.setDaemon(true);
    }

    public static UdpEchoStandIn start(int echoFactor, int maxPackets) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        UdpEchoStandIn standIn = new UdpEchoStandIn(socket, echoFactor, maxPackets);
        standIn.thread.start();
        return standIn;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Datagrams received so far. */
    public int received() {
        return received.get();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[65535];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (received.incrementAndGet() > maxPackets) continue;
                DatagramPacket echo = new DatagramPacket(packet.getData(), packet.getOffset(),
                        packet.getLength(), packet.getSocketAddress());
                for (int i = 0; i < echoFactor; i++) {
                    socket.send(echo);
                }
            }
        } catch (SocketException e) {
            // stop() closed the socket.
        } catch (IOException e) {
            // The test sees the missing echoes.
        } finally {
            socket.close();
        }
    }
}
