/*
 * Immutable row holding an id and a nullable name, exposed to Java as plain fields.
 */
package app.storage.rows

data class BroadcastReceiverTableRow(@JvmField val id: Long, @JvmField val name: String?)
