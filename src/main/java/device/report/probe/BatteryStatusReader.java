/*
 * Reads battery details from the sticky broadcast that Android keeps for ACTION_BATTERY_CHANGED.
 * Every getter asks getBatteryIntent for a fresh copy of that intent and reads one extra from it.
 * Values are therefore current at call time, but each call repeats the lookup. When no intent
 * comes back, the getter returns null rather than a default.
 */
package device.report.probe;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryStatusReader implements BatteryReader {

    /**
     * Must be non-null, because getBatteryIntent calls registerReceiver on it without a null
     * check.
     */
    public Context context;
    
    public BatteryStatusReader(Context context) {
        this.context = context;
    }
    
    @Override
    public Integer getPlugged() {
        Intent info = getBatteryIntent();
        // A missing extra yields -1, so callers see null when there is no intent and -1 when the
        // intent lacks the value.
        return info != null ? info.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : null;
    }

    @Override
    public String getTechnology() {
        Intent info = getBatteryIntent();
        return info != null ? info.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) : null;
    }

    @Override
    public Boolean isPresent() {
        Intent info = getBatteryIntent();
        // Unlike the integer getters, a missing present flag defaults to true.
        return info != null ? info.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true) : null;
    }

    @Override
    public Integer getScale() {
        Intent info = getBatteryIntent();
        return info != null ? info.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : null;
    }

    @Override
    public Integer getLevel() {
        Intent info = getBatteryIntent();
        return info != null ? info.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : null;
    }
    
    @Override
    public Integer getTemperature() {
        Intent info = getBatteryIntent();
        return info != null ? info.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) : null;
    }

    @Override
    public Integer getVoltage() {
        Intent info = getBatteryIntent();
        return info != null ? info.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) : null;
    }

    @Override
    public Integer getStatus() {
        Intent info = getBatteryIntent();
        return info != null ? info.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : null;
    }

    @Override
    public Integer getHealth() {
        Intent info = getBatteryIntent();
        return info != null ? info.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) : null;
    }
    
    public Intent getBatteryIntent() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing: the call only returns the current sticky
        // intent, or null if none has been sent.
        return context.registerReceiver(null, filter);
    }
}
