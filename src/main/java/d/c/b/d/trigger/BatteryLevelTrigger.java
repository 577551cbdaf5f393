/*
 * Trigger that compares the battery percentage with a fixed 15% threshold, on the side chosen by
 * its BatteryLevelType: above it for OK, at or below it for LOW. The trigger type comes from that
 * enum, and each evaluation reads the battery state again.
 */
package d.c.b.d.trigger;

import android.content.Intent;
import android.content.IntentFilter;
import app.job.trigger.Trigger;
import app.scheduler.store.ContextBoundTask;

/**
 * Trigger for battery level events
 */
public final class BatteryLevelTrigger extends Trigger {
    public final BatteryLevelType level;
    public final PowerEventType triggerType;
    public final ContextBoundTask batteryReceiver;

    public BatteryLevelTrigger(BatteryLevelType type, ContextBoundTask taskRunner) {
        super(taskRunner);
        this.level = type;
        this.batteryReceiver = taskRunner;
        this.triggerType = type.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        ContextBoundTask runner = batteryReceiver;
        BatteryLevelType currentLevel = level;

        // Passing a null receiver with this filter returns the last sticky battery broadcast
        // without registering anything.
        Intent batteryStatus = runner.context.registerReceiver(null,
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // If there is no broadcast, level 1 over scale 1 gives 100%, so OK holds and LOW does not;
        // level 30 over scale 200 gives exactly 15%, which counts as LOW.
        int levelValue = batteryStatus != null ? batteryStatus.getIntExtra("level", 1) : 1;
        int scaleValue = batteryStatus != null ? batteryStatus.getIntExtra("scale", 1) : 1;
        // Percentage, compared against the 15% threshold below
        float batteryPct = levelValue * 100f / scaleValue;

        if (currentLevel == BatteryLevelType.OK) {
            return batteryPct > 15;
        } else {
            return batteryPct <= 15;
        }
    }
}
