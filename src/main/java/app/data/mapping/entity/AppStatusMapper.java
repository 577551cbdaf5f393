/*
 * Converts triggers to table rows and back, mapping null to null both ways. A trigger is stored as
 * its typeHash and the name of its trigger type. Reading a row resolves only that name through
 * PowerEventType.Companion.fromName and asks the ConnectionSource to build the trigger, so the
 * stored hash is not read on the way back.
 */
package app.data.mapping.entity;

import serialization.Converter;
import app.job.trigger.Trigger;
import app.storage.rows.TriggerTableRow;
import d.c.b.d.trigger.ConnectionSource;
import d.c.b.d.trigger.PowerEventType;

public final class AppStatusMapper implements Converter<TriggerTableRow, Trigger> {
    public final ConnectionSource repository;

    public AppStatusMapper(ConnectionSource repository) {
        this.repository = repository;
    }

    @Override
    public TriggerTableRow convertBack(Trigger obj) {
        Trigger trigger = obj;
        if (trigger == null) {
            return null;
        }
        String typeName = trigger.getTriggerType().name();
        return new TriggerTableRow(trigger.typeHash(), typeName);
    }

    @Override
    public Trigger convert(TriggerTableRow obj) {
        TriggerTableRow row = obj;
        if (row == null) {
            return null;
        }
        PowerEventType powerEventType = PowerEventType.Companion.fromName(row.name);
        return repository.toTrigger(powerEventType);
    }

}
