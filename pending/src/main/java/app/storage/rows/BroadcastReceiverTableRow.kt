package app.storage.rows

data class BroadcastReceiverTableRow(val id: Long, val name: String?)
