package telriren.fields.table

import androidx.compose.runtime.mutableStateMapOf

enum class ColumnType {
    text, dropdown, image
}

class Column(
    val id: String,
    val title: String,
    val type: ColumnType,
    val options: List<String> = emptyList(),
)

/** Cell values by column id, held as snapshot state so a cell redraws when it changes. */
class Row(val id: String, values: Map<String, Any?> = emptyMap()) {
    val values = mutableStateMapOf<String, Any?>().apply { putAll(values) }
}
