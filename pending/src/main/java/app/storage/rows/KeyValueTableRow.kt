package app.storage.rows

data class KeyValueTableRow(val key: String?, val value: String?)
