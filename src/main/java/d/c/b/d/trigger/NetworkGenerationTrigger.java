/*
 * Trigger that tests the current mobile network generation against the condition chosen by a
 * NetworkGenerationType, whose PowerEventType becomes the trigger type. For ordinals 0 to 7 it
 * gets the generation from the NetworkTypeListener and checks it for equality or inequality with
 * one NetworkType. Ordinal 8 reads the telephony resolver's NR state directly. Every evaluation
 * queries live values.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;
import device.report.probe.NetworkGenerationSource.ConnectionState;
import app.telephony.NetworkTypeResolver;
import app.telephony.TelephonyRepository;
import kotlin.NoWhenBranchMatchedException;
import network.NetworkType;

/**
 * Trigger for network generation changes (2G, 3G, 4G, 5G)
 */
public final class NetworkGenerationTrigger extends Trigger {
    public final NetworkGenerationType generation;
    public final PowerEventType triggerType;
    public final NetworkTypeListener listener;

    public NetworkGenerationTrigger(NetworkGenerationType type, NetworkTypeListener typeListener) {
        super(typeListener);
        this.generation = type;
        this.listener = typeListener;
        this.triggerType = type.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        // Branches on ordinal, so the constant order of NetworkGenerationType decides the test:
        // ordinals 0, 2, 4 and 6 require TWO_G, THREE_G, FOUR_G and FIVE_G, and each following odd
        // ordinal requires any generation but that one.
        int ordinal = generation.ordinal();
        boolean result = false;

        switch (ordinal) {
            case 0:
                result = listener.getNetworkType() == NetworkType.TWO_G;
                break;
            case 1:
                result = listener.getNetworkType() != NetworkType.TWO_G;
                break;
            case 2:
                result = listener.getNetworkType() == NetworkType.THREE_G;
                break;
            case 3:
                result = listener.getNetworkType() != NetworkType.THREE_G;
                break;
            case 4:
                result = listener.getNetworkType() == NetworkType.FOUR_G;
                break;
            case 5:
                result = listener.getNetworkType() != NetworkType.FOUR_G;
                break;
            case 6:
                result = listener.getNetworkType() == NetworkType.FIVE_G;
                break;
            case 7:
                result = listener.getNetworkType() != NetworkType.FIVE_G;
                break;
            case 8: {
                TelephonyRepository telephony = listener.telephony;
                NetworkTypeResolver provider = telephony.networkTypeResolver;
                // The subscription id is used only in the FIVE_G fallback check below.
                int subId = telephony.getSubscriptionId();
                Integer nrState = provider.getNrState();
                ConnectionState notRestricted = ConnectionState.NOT_RESTRICTED;
                // An NR state of 2 makes the result true at once; a null state matches neither 2
                // nor 3.
                boolean isNotRestricted = nrState != null && nrState.intValue() == 2;
                if (!isNotRestricted) {
                    // Otherwise the NR state is read again. A value of 3 yields true; failing
                    // that, the result is whether the generation for subId is FIVE_G.
                    Integer currentNrState = provider.getNrState();
                    ConnectionState connected = ConnectionState.CONNECTED;
                    boolean isConnected = currentNrState != null && currentNrState.intValue() == 3;
                    result = isConnected || provider.getNetworkGeneration(subId) == NetworkType.FIVE_G;
                } else {
                    result = true;
                }
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }

        return result;
    }
}
