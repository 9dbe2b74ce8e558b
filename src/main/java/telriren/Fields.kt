/*
 * Compose building blocks for one table cell each: a single-line text field, a dropdown drawn over
 * a read-only text field, and an image list with upload and remove buttons, plus column widths by
 * type. The fields hold no cell data: they show the values passed in and report edits through
 * callbacks, so the caller writes each change back and the field recomposes. The dropdown keeps
 * one piece of local state, whether its menu is open. The image field starts work of its own,
 * loading each image and running uploads in coroutines.
 */
package telriren

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.*
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.net.URI
import kotlinx.coroutines.*
import org.jetbrains.skia.Image as SkiaImage
import telriren.fields.table.ColumnType
import telriren.internal.ActiveFocusState
import telriren.internal.InActiveFocusState

/** A data column's width by its type; [small] gives a narrower one. */
fun colWidth(type: ColumnType, small: Boolean): Dp = when (type) {
    // The when must cover every ColumnType, so adding a type will not compile until it gets a
    // width here.
    ColumnType.text, ColumnType.dropdown -> if (small) 120.dp else 200.dp
    ColumnType.image -> if (small) 160.dp else 280.dp
}

@Composable
fun RawTextField(
    value: String,
    error: Boolean,
    onValueChange: (String) -> Unit,
    readonly: Boolean,
    onFocusChange: (FocusState) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.onFocusChanged(onFocusChange),
        readOnly = readonly,
        isError = error,
        singleLine = true,
    )
}

@Composable
fun RawDropField(
    options: List<String>,
    selected: List<String>?,
    error: Boolean,
    multiselect: Boolean,
    readonly: Boolean,
    onSelectOption: (String) -> Unit,
    onUnSelectOption: (String) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    // A null selection shows as an empty field, and every option then counts as unchosen, so a
    // click selects it.
    val chosen = selected.orEmpty()
    Box {
        OutlinedTextField(
            value = chosen.joinToString(", "),
            onValueChange = {},
            readOnly = true,
            isError = error,
        )
        // The text field keeps its clicks, so a box over it opens the list.
        Box(Modifier.matchParentSize().clickable(enabled = !readonly) { open = true })
        DropdownMenu(open, onDismissRequest = { open = false }) {
            // A click on an option already chosen unselects it, and a click on any other selects
            // it; the menu then stays open only in multiselect mode.
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = {
                    if (option in chosen) onUnSelectOption(option) else onSelectOption(option)
                    open = multiselect
                })
            }
        }
    }
}

@Composable
fun RawImageField(
    fieldId: String,
    columnID: String,
    images: List<String>,
    readonly: Boolean,
    uploadHandler: suspend () -> List<String>,
    onFocusChange: (FocusState) -> Unit,
    onAdd: (String) -> Unit,
    onRemove: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    Column(Modifier.testTag(fieldId)) {
        images.forEach { url ->
            Row {
                // Keyed on url, so a changed URL reloads; the value stays null until the bytes are
                // decoded, and meanwhile the row shows only its Remove button.
                val bitmap by produceState<ImageBitmap?>(null, url) {
                    value = withContext(Dispatchers.IO) {
                        SkiaImage.makeFromEncoded(URI(url).toURL().readBytes()).toComposeImageBitmap()
                    }
                }
                bitmap?.let { Image(it, columnID, Modifier.size(48.dp)) }
                if (!readonly) Button({ onRemove(url) }) { Text("Remove") }
            }
        }
        content()
        if (!readonly) Button({
            // Focus is reported active before the handler runs and inactive after every returned
            // URL has gone through onAdd, in that order.
            scope.launch {
                onFocusChange(ActiveFocusState)
                uploadHandler().forEach(onAdd)
                onFocusChange(InActiveFocusState)
            }
        }) { Text("Upload") }
    }
}
