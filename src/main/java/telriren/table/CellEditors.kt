/*
 * Cell editors read and write one column's entry in a row's state map. The subclasses differ only
 * in the entry's type: text holds a string, dropdown one chosen option, and image a list of URLs.
 */
package telriren.table

import telriren.fields.table.Column
import telriren.fields.table.Row

sealed class CellEditor(val row: Row, val column: Column)

class TextCellEditor(row: Row, column: Column) : CellEditor(row, column) {
    var value: String?
        get() = row.values[column.id] as String?
        set(value) = row.values.set(column.id, value)
}

class DropdownCellEditor(row: Row, column: Column) : CellEditor(row, column) {
    val options get() = column.options

    fun selected() = row.values[column.id] as String?

    fun select(option: String) {
        row.values[column.id] = option
    }

    fun unselect(option: String) {
        // Only clears the cell when the option is the current choice, so unselecting any other
        // option leaves the cell unchanged.
        if (selected() == option) row.values.remove(column.id)
    }
}

class ImageCellEditor(row: Row, column: Column) : CellEditor(row, column) {
    @Suppress("UNCHECKED_CAST")
    val value get() = row.values[column.id] as List<String>? ?: emptyList()

    fun add(url: String) {
        // Stores a new list each time; adding a URL that is already present keeps both copies.
        row.values[column.id] = value + url
    }

    /**
     * Drops only the first copy of url and writes the result even when nothing matched, so an
     * empty cell becomes an empty list.
     */
    fun remove(url: String) {
        row.values[column.id] = value - url
    }
}
