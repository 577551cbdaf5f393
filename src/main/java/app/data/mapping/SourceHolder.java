/*
 * Holds one QueryHelper typed to key-value table rows, fixed at construction.
 */
package app.data.mapping;

import model.QueryHelper;
import app.storage.rows.KeyValueTableRow;

public final class SourceHolder {
    public final QueryHelper<KeyValueTableRow> queryHelper;

    public SourceHolder(QueryHelper<KeyValueTableRow> queryHelper) {
        this.queryHelper = queryHelper;
    }

}
