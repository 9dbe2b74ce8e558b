/*
 * Renders one cell of a table grid as a composable, where a row or column index of -1 marks the
 * header row or the leading index column. Header cells show the column title. Index cells show a
 * one-based row number and a checkbox that adds or removes that row in the shared selection list.
 * Body cells pick an input widget from the kind of cell editor the table editor holds at that
 * position. Edits go straight back into those cell editors through callbacks, and read-only mode
 * is passed to the text and image inputs.
 */
package telriren

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import telriren.editors.TableFieldEditor
import telriren.fields.TableField
import telriren.fields.table.Row as TableRow
import telriren.table.DropdownCellEditor
import telriren.table.ImageCellEditor
import telriren.table.TextCellEditor

/**
 * Holds the per-table dependencies once, so the grid can call the instance like a function for
 * every row and column pair.
 */
class JoyTableFieldCellContent(
    private val density: Density,
    private val field: TableField,
    private val measurer: TextMeasurer,
    private val rows: State<List<TableRow>>,
    private val editor: TableFieldEditor,
    private val mode: Mode,
    private val uploadHandler: suspend () -> List<String>,
    private val selectedRow: SnapshotStateList<Int>,
) {

    @Composable
    operator fun invoke(row: Int, col: Int) {
        // The index column is as wide as the row count text plus room for the checkbox
        val cellWidth: Dp = if (col < 0) {
            // Width comes from the row count text, so it grows with the table. For example, 120
            // rows measures "120" in pixels, converts that to dp through the density and adds
            // 70dp.
            with(density) {
                measurer.measure(text = rows.value.size.toString()).size.width.toDp()
            } + 70.dp
        } else {
            colWidth(field.columns[col].type, false)
        }
        // Width is applied before padding, so the 8dp on each side is taken out of the fixed cell
        // width rather than added to it.
        val modifier = Modifier
            .width(cellWidth)
            .padding(horizontal = 8.dp)
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // Branches are checked in order, so the corner cell (-1, -1) is handled before either
            // the header or the index case.
            when {
                col == -1 && row == -1 -> {
                    // empty cell
                }

                col == -1 && row != -1 -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = (row + 1).toString(),
                            color = LocalContentColor.current.copy(alpha = 0.6f)
                        )
                        // Reading the snapshot list during composition makes the checkbox
                        // recompose whenever the selection changes elsewhere.
                        val checked = selectedRow.contains(row)
                        // Keyed on row, so the callback is rebuilt if this cell is reused for a
                        // different row and never toggles a stale index.
                        val onCheckedChange: (Boolean) -> Unit = remember(row) {
                            { isChecked: Boolean ->
                                if (isChecked) {
                                    selectedRow.add(row)
                                } else {
                                    selectedRow.remove(row)
                                }
                            }
                        }
                        Checkbox(
                            checked = checked,
                            onCheckedChange = onCheckedChange
                        )
                    }
                }

                col != -1 && row == -1 -> {
                    Text(
                        modifier = modifier,
                        text = field.columns[col].title
                    )
                }

                else -> {
                    // A missing row editor yields null, which falls through to the branch that
                    // renders nothing.
                    val cellEditor = editor.rows[row]?.col(col)
                    when (cellEditor) {
                        is TextCellEditor -> {
                            // A null text value is shown as an empty field.
                            RawTextField(
                                cellEditor.value ?: "",
                                false,
                                onValueChange = { cellEditor.value = it },
                                readonly = mode == Mode.readonly,
                                onFocusChange = {},
                            )
                        }

                        is DropdownCellEditor -> {
                            // The editor exposes at most one selection, wrapped in a list for the
                            // field. This is null when nothing is selected.
                            val selectedOptions = cellEditor.selected()?.let { listOf(it) }
                            RawDropField(
                                cellEditor.options,
                                selectedOptions,
                                false,
                                false,
                                false,
                                onSelectOption = { cellEditor.select(it) },
                                onUnSelectOption = { cellEditor.unselect(it) },
                            )
                        }

                        is ImageCellEditor -> {
                            // The id joins the field id, row and column. For example, field "f1"
                            // at row 2, column 3 gives "f1-2:3", so each image cell gets its own
                            // id.
                            RawImageField(
                                fieldId = "${field.id}-$row:$col",
                                columnID = cellEditor.column.title,
                                images = cellEditor.value,
                                readonly = mode == Mode.readonly,
                                uploadHandler = uploadHandler,
                                onFocusChange = { },
                                onAdd = { cellEditor.add(it) },
                                onRemove = { cellEditor.remove(it) },
                            ) {}
                        }

                        else -> {
                            // other cell types render nothing
                        }
                    }
                }
            }
        }
    }
}
