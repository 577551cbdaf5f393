/*
 * Immutable pair of nullable key and value strings, exposed as plain Java fields.
 */
package app.storage.rows

data class KeyValueTableRow(@JvmField val key: String?, @JvmField val value: String?)
