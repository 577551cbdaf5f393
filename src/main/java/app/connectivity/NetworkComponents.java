/*
 * Supplies both the network event listener and the packet sender from a single source.
 */
package app.connectivity;

public interface NetworkComponents {
    NetworkEventListener getEventListener();

    PacketSender getPacketSender();
}
