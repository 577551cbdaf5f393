/*
 * Stores Trigger objects as database rows, converting in both directions through AppStatusMapper
 * and addressing each row by the trigger's typeHash. Adds, removals and lookups lock on the
 * database object. addTrigger checks for an existing row first, so triggers that share a typeHash
 * are stored once.
 */
package d.c.b.d.trigger;

import java.util.ArrayList;
import java.util.List;

import app.data.mapping.entity.AppStatusMapper;
import app.job.trigger.Trigger;
import app.job.trigger.TriggerStore;
import database.Database;
import app.storage.rows.TriggerTableRow;
import model.QueryHelper;
import kotlin.Unit;

public final class TriggerRepository implements TriggerStore {
    public final Database database;
    public final AppStatusMapper mapper;
    public final QueryHelper<TriggerTableRow> queryHelper;

    public TriggerRepository(Database database, AppStatusMapper mapper, QueryHelper<TriggerTableRow> queryHelper) {
        this.database = database;
        this.mapper = mapper;
        this.queryHelper = queryHelper;
    }

    @Override
    public List<Trigger> getTriggers() {
        // Null selection arguments fetch every row; rows the mapper cannot convert come back null
        // and are dropped instead of failing the whole load.
        Iterable<TriggerTableRow> rows = database.query(queryHelper, null, null);
        ArrayList<Trigger> triggers = new ArrayList<>();

        for (TriggerTableRow row : rows) {
            Trigger trigger = mapper.convert(row);
            if (trigger != null) {
                triggers.add(trigger);
            }
        }

        return triggers;
    }

    @Override
    public void addTrigger(Trigger trigger) {
        synchronized (database) {
            // containsTrigger takes the same monitor again, which Java allows because intrinsic
            // locks are reentrant. Holding the lock across the check and the insert stops two
            // concurrent adds from both inserting.
            if (!containsTrigger(trigger)) {
                TriggerTableRow row = mapper.convertBack(trigger);
                if (row != null) {
                    database.insert(queryHelper, queryHelper.toContentValues(row));
                } else {
                    String message = "Unable to map trigger table row. " + row;
                }
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public void removeTrigger(Trigger trigger) {
        synchronized (database) {
            database.deleteById(queryHelper, trigger.typeHash());
        }
    }

    @Override
    public boolean containsTrigger(Trigger trigger) {
        synchronized (database) {
            return database.findById(queryHelper, trigger.typeHash()) != null;
        }
    }

    @Override
    public boolean hasTriggers() {
        return database.count(queryHelper) > 0;
    }
}
