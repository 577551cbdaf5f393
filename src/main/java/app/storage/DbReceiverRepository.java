/*
 * Persists ReceiverInfo entries as BroadcastReceiverTableRow rows, converting each through
 * entityMapper and running all SQL through Database with queryHelper for the table. Lookups match
 * on the name column, while deletions use the id the converter puts on the row.
 */
package app.storage;

import database.Database;
import model.QueryHelper;
import app.storage.rows.BroadcastReceiverTableRow;
import serialization.Converter;

import java.util.List;

import kotlin.collections.CollectionsKt;

import sdk.receiver.ReceiverInfo;

public final class DbReceiverRepository implements ReceiverDao {
    public final Database database;
    public final Converter<BroadcastReceiverTableRow, ReceiverInfo> entityMapper;
    public final QueryHelper<BroadcastReceiverTableRow> queryHelper;

    public DbReceiverRepository(Database database,
                                  Converter<BroadcastReceiverTableRow, ReceiverInfo> entityMapper,
                                  QueryHelper<BroadcastReceiverTableRow> queryHelper) {
        this.database = database;
        this.entityMapper = entityMapper;
        this.queryHelper = queryHelper;
    }

    @Override
    public int remove(ReceiverInfo info) {
        String tag = "------- Remove receiver " + info;
        BroadcastReceiverTableRow row = entityMapper.convertBack(info);
        // A null conversion deletes nothing and reports 0 rows.
        if (row != null) {
            return database.deleteById(queryHelper, row.id);
        }
        return 0;
    }

    @Override
    public long add(ReceiverInfo info) {
        String tag = "+++++++ Add receiver " + info;
        BroadcastReceiverTableRow row = entityMapper.convertBack(info);
        // Returns the insert result, or -1 when the converter yields no row.
        if (row != null) {
            return database.insert(queryHelper, queryHelper.toContentValues(row));
        }
        return -1L;
    }

    @Override
    public boolean exists(ReceiverInfo info) {
        List<BroadcastReceiverTableRow> list = database.query(
                queryHelper,
                CollectionsKt.listOf("name"),
                CollectionsKt.listOf(info.name())
        );
        // Only exactly one matching name counts; zero rows, or two or more rows with that name,
        // give false.
        return list.size() == 1;
    }
}
