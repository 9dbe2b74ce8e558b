/*
 * Runs a desktop window with a three-column example table, and supplies the Table composable that
 * the tests render too. Table builds an editor for the current rows, hands it to the cell content
 * together with the mode, upload handler and selection, and lays out a grid one row and one column
 * larger than the data, indexed from -1. main chooses readonly mode from its arguments and uploads
 * through a native file dialog.
 */
package telriren

import androidx.compose.foundation.layout.*
import androidx.compose.runtime.*
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.window.*
import java.awt.FileDialog
import java.awt.Frame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import telriren.editors.TableFieldEditor
import telriren.fields.TableField
import telriren.fields.table.Column as TableColumn
import telriren.fields.table.ColumnType
import telriren.fields.table.Row as TableRow

val exampleField = TableField(
    "example",
    listOf(
        TableColumn("name", "Name", ColumnType.text),
        TableColumn("color", "Color", ColumnType.dropdown, listOf("Red", "Green", "Blue")),
        TableColumn("photo", "Photo", ColumnType.image),
    ),
)

fun exampleRows() = listOf(TableRow("1", mapOf("name" to "Ann", "color" to "Red")), TableRow("2", mapOf("name" to "Bob")))

/** The caller's part: lays out the cells. */
@Composable
fun Table(
    rows: State<List<TableRow>>,
    mode: Mode,
    upload: suspend () -> List<String>,
    selected: SnapshotStateList<Int>,
) {
    val field = exampleField
    // Keyed on the list itself, so assigning a new list to rows makes a fresh editor with new
    // indices, while editing a value inside a row keeps the same editor.
    val editor = remember(rows.value) { TableFieldEditor(field, rows.value) }
    val cell = JoyTableFieldCellContent(
        LocalDensity.current, field, rememberTextMeasurer(), rows, editor, mode, upload, selected,
    )
    // For 2 rows and 3 columns this draws 3 rows of 4 cells, with r and c both starting at -1.
    Column { for (r in -1 until rows.value.size) Row { for (c in -1 until field.columns.size) cell(r, c) } }
}

fun main(args: Array<String>) {
    val rows = mutableStateOf(exampleRows())
    // Any argument equal to readonly puts the whole window in readonly mode.
    val mode = if ("readonly" in args) Mode.readonly else Mode.fill
    // Stands in for the caller's own upload: the picked files' file: URIs.
    val upload: suspend () -> List<String> = {
        withContext(Dispatchers.IO) {
            // Showing the dialog blocks until the user closes it, and the picked files become
            // file: URIs; cancelling gives no URLs.
            FileDialog(null as Frame?, "Upload").run {
                isMultipleMode = true
                isVisible = true
                files.map { it.toURI().toString() }
            }
        }
    }
    application {
        Window(::exitApplication, title = "Table") {
            Table(rows, mode, upload, mutableStateListOf())
        }
    }
}
