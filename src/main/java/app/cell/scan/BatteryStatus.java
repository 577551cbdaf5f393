/*
 * Holds one battery snapshot read from a battery intent and turns it into storage columns and a
 * fetch status. updateFromIntent fills the boxed fields, toContentValues writes each one under its
 * BatteryField name, and getFetchStatus judges low battery from level, status and plugged. Those
 * three fields must be filled before getFetchStatus runs, because it unboxes them.
 */
package app.cell.scan;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;

import app.cache.ClientProvider;
import app.sdk.common.client.api.data.state.BatteryState;
import app.measurement.MeasurementResult;
import app.cache.store.MetricField;
import app.measurement.FetchStatus;

public class BatteryStatus implements MeasurementResult {
    /**
     * Raw battery-intent extras. Each one is null when no intent was available, and -1 when its
     * int extra was missing.
     */
    public Integer level;
    public Integer scale;
    public Integer health;
    public Integer plugged;
    public Integer status;
    public String technology;
    public Integer temperature;
    public Integer voltage;
    public Boolean present;

    /**
     * Column descriptors for toContentValues. getName returns the constant name, which becomes the
     * column key, and type matches the Java type of the field written under it. All nine constants
     * share 3000000 as the version added.
     */
    public enum BatteryField implements MetricField {
        BT_LEVEL(3000000, Integer.class),
        BT_SCALE(3000000, Integer.class),
        BT_HEALTH(3000000, Integer.class),
        BT_PLUGGED(3000000, Integer.class),
        BT_STATUS(3000000, Integer.class),
        BT_TECH(3000000, String.class),
        BT_TEMP(3000000, Integer.class),
        BT_VOLT(3000000, Integer.class),
        BT_PRESENT(3000000, Boolean.class);

        public final int version;
        public final Class type;

        private BatteryField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }

    @Override
    public FetchStatus getFetchStatus() {
        // Example: level 10, status 3 and plugged 0 give BATTERY_LOW, while the same values with
        // plugged 2 give BATTERY_OKAY. The level is compared with 15 as read, without dividing by
        // scale.
        int batteryPct = this.level;
        // Low level while neither charging (2) nor full (5)
        if (batteryPct <= 15 && this.status != 2 && this.status != 5) {
            // Plugged values 1, 2 and 4 follow the battery-intent AC, USB and wireless codes.
            // Wireless counts only on SDK 17 or later, so plugged 4 on an older release still
            // yields BATTERY_LOW at a low level.
            boolean usbCharge = this.plugged == 2;
            boolean acCharge = this.plugged == 1;
            ClientProvider.getInstance();
            boolean wirelessCharge = Build.VERSION.SDK_INT >= 17 && this.plugged == 4;
            boolean isCharging = usbCharge || acCharge || wirelessCharge;
            if (!isCharging) {
                return FetchStatus.BATTERY_LOW;
            }
        }
        return FetchStatus.BATTERY_OKAY;
    }

    /**
     * Reads each extra through a fresh getIntent call, so a null intent sets every field to null.
     * Missing int extras become -1, a missing present extra becomes true, and a missing technology
     * becomes null.
     */
    public void updateFromIntent(BatteryState intentSource) {
        Intent intent = intentSource.getIntent();
        this.level = intent != null ? intent.getIntExtra("level", -1) : null;
        intent = intentSource.getIntent();
        this.scale = intent != null ? intent.getIntExtra("scale", -1) : null;
        intent = intentSource.getIntent();
        this.health = intent != null ? intent.getIntExtra("health", -1) : null;
        intent = intentSource.getIntent();
        this.plugged = intent != null ? intent.getIntExtra("plugged", -1) : null;
        intent = intentSource.getIntent();
        this.status = intent != null ? intent.getIntExtra("status", -1) : null;
        intent = intentSource.getIntent();
        this.technology = intent != null ? intent.getStringExtra("technology") : null;
        intent = intentSource.getIntent();
        this.temperature = intent != null ? intent.getIntExtra("temperature", -1) : null;
        intent = intentSource.getIntent();
        this.voltage = intent != null ? intent.getIntExtra("voltage", -1) : null;
        intent = intentSource.getIntent();
        this.present = intent != null ? intent.getBooleanExtra("present", true) : null;
    }

    /**
     * Writes one entry per BatteryField, in declaration order, into the given ContentValues and
     * returns that same instance. Keys are the enum names, such as BT_LEVEL.
     */
    @Override
    public ContentValues toContentValues(ContentValues values) {
        BatteryField[] fields = BatteryField.values();
        int count = fields.length;

        for (int index = 0; index < count; ++index) {
            BatteryField field = fields[index];
            String key = field.getName();
            Object value = null;
            // Each case copies the matching boxed field, so a null field reaches putValue as null.
            switch (field) {
                case BT_PRESENT:
                    value = this.present;
                    break;
                case BT_VOLT:
                    value = this.voltage;
                    break;
                case BT_TECH:
                    value = this.technology;
                    break;
                case BT_TEMP:
                    value = this.temperature;
                    break;
                case BT_HEALTH:
                    value = this.health;
                    break;
                case BT_STATUS:
                    value = this.status;
                    break;
                case BT_LEVEL:
                    value = this.level;
                    break;
                case BT_PLUGGED:
                    value = this.plugged;
                    break;
                case BT_SCALE:
                    value = this.scale;
            }

            app.util2.AppContext.putValue(values, key, value);
        }

        return values;
    }
}
