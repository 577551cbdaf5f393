package app.storage.rows

data class TriggerTableRow(val id: Long, val name: String?)
