/*
 * Wraps a table field and its rows in editors. Rows are keyed by their list index, and for a
 * column index each row builds a typed cell editor on each call, or returns null when the index is
 * out of range. Values stay in the row itself.
 */
package telriren.editors

import telriren.fields.TableField
import telriren.fields.table.ColumnType
import telriren.fields.table.Row
import telriren.table.*

class TableFieldEditor(val field: TableField, rows: List<Row>) {
    val rows: Map<Int, RowEditor> = rows.withIndex().associate { (i, row) -> i to RowEditor(row) }

    inner class RowEditor(val row: Row) {
        fun col(i: Int): CellEditor? = field.columns.getOrNull(i)?.let {
            when (it.type) {
                ColumnType.text -> TextCellEditor(row, it)
                ColumnType.dropdown -> DropdownCellEditor(row, it)
                ColumnType.image -> ImageCellEditor(row, it)
            }
        }
    }
}
