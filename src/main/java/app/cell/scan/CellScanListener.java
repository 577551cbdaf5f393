package app.cell.scan;

import android.telephony.PhoneStateListener;

/**
 * Holds the phone state listener that PhoneStateRegistrar creates once and registers for service
 * state and signal strength changes.
 */
public class CellScanListener {

    public PhoneListener phoneListener;

    public class PhoneListener extends PhoneStateListener {
    }
}
