/*
 * Immutable trigger row with an id and a nullable name, exposed to Java as plain fields.
 */
package app.storage.rows

data class TriggerTableRow(@JvmField val id: Long, @JvmField val name: String?)
