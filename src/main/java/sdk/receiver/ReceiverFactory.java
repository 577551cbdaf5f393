/*
 * Creates a new broadcast receiver on each call, chosen by the ordinal of the ReceiverInfo value.
 */
package sdk.receiver;

import android.content.BroadcastReceiver;

import com.raltatia.sdk.data.receiver.BatteryStateReceiver;
import com.raltatia.sdk.data.receiver.CallStateReceiver;
import com.raltatia.sdk.data.receiver.CellularStateReceiver;
import com.raltatia.sdk.data.receiver.DeviceShutdownReceiver;
import com.raltatia.sdk.data.receiver.PowerStateReceiver;
import com.raltatia.sdk.data.receiver.WifiStateReceiver;

import kotlin.NoWhenBranchMatchedException;

public final class ReceiverFactory {

    public final BroadcastReceiver createReceiver(ReceiverInfo receiverInfo) {
        AsyncBroadcastReceiver receiver;
        // Ordinals 0 to 6 map to the battery, call, shutdown, power, screen, Wi-Fi and cellular
        // receivers. The mapping therefore depends on ReceiverInfo's declaration order, and
        // reordering its constants changes which receiver each value gets.
        switch (receiverInfo.ordinal()) {
            case 0:
                receiver = new BatteryStateReceiver();
                break;
            case 1:
                receiver = new CallStateReceiver();
                break;
            case 2:
                receiver = new DeviceShutdownReceiver();
                break;
            case 3:
                receiver = new PowerStateReceiver();
                break;
            case 4:
                receiver = new ScreenStateReceiver();
                break;
            case 5:
                receiver = new WifiStateReceiver();
                break;
            case 6:
                receiver = new CellularStateReceiver();
                break;
            default:
                // Any ordinal above 6 throws NoWhenBranchMatchedException; a null receiverInfo
                // fails earlier, at ordinal().
                throw new NoWhenBranchMatchedException();
        }
        return receiver;
    }
}
