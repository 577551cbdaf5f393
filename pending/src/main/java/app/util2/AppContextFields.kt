/*
 * Held-back part of app/util2/AppContext.kt (same facade, JvmName "AppContext"): these functions were
 * split off only because their imports do not compile yet. Once they do, move them into
 * src/main/java/app/util2/AppContext.kt (merging the imports) and remove this holding file.
 */
@file:JvmName("AppContext")

package app.util2

import app.cache.store.MetricField
import java.util.ArrayList

fun columnDefinitions(vararg fields: MetricField): String {
    val columns = StringBuilder()
    for (field in fields) {
        val fieldName = field.getName()
        columns.append(fieldName)
                .append(" ")
                .append(sqlTypeOf(field.getType()))
                .append(",")
    }
    // Drops the trailing comma, so two fields give "a TEXT,b INTEGER". With no fields the builder
    // is empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException, so every group passed
    // here must be non-empty.
    columns.deleteCharAt(columns.length - 1)
    return columns.toString()
}

fun buildAlterStatements(
        maxTargetVersion: Int,
        minStartingVersion: Int,
        tableName: String,
        vararg fields: MetricField
): List<String> {
    val statements = ArrayList<String>()
    for (field in fields) {
        // A field is added only when minStartingVersion < versionAdded <= maxTargetVersion.
        // Upgrading from 10 to 20 adds fields from 11 through 20 and skips one added at 10, whose
        // column already exists; SQLite rejects adding the same column twice.
        if (field.getVersionAdded() <= maxTargetVersion && field.getVersionAdded() > minStartingVersion) {
            statements.add(
                    "alter table $tableName add column ${field.getName()} ${sqlTypeOf(field.getType())}"
            )
        }
    }
    return statements
}
