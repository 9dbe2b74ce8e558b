/*
 * Compose UI tests drive the example Table: headers and row numbers, selecting rows by checkbox,
 * typing into a text cell, choosing in a dropdown, uploading and removing an image, and readonly
 * mode. Each test keeps the state it passes in, so it can change rows or mode after rendering and
 * read the first row's values directly. Further tests check the focus calls around an upload, the
 * JSON defaults of StyleRange, the lowercase UIView names and PNG encoding.
 */
package telriren

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createComposeRule
import java.io.File
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.jetbrains.skia.Image
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import telriren.fields.table.Row as TableRow
import telriren.internal.ActiveFocusState
import telriren.internal.InActiveFocusState
import telriren.utils.toByteArray

class TableTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * row is the first example row; while rows is not replaced, its values map is the one the
     * editor writes to, so assertions read edits there.
     */
    private val rows = mutableStateOf(exampleRows())
    private val row = rows.value[0]
    private val selected = mutableStateListOf<Int>()
    private val mode = mutableStateOf(Mode.fill)
    private var upload: suspend () -> List<String> = { emptyList() }

    /**
     * Reads mode.value inside the content, so setting mode later recomposes the grid in the new
     * mode.
     */
    private fun grid() = rule.setContent { Table(rows, mode.value, upload, selected) }

    @Test
    fun gridShowsTitlesAndRowNumbers() {
        grid()
        listOf("Color", "Photo", "1", "2").forEach { rule.onNodeWithText(it).assertExists() }
        val name = rule.onNodeWithText("Name")
        val left = name.getUnclippedBoundsInRoot().left
        // Ten rows bring a two-digit row number, 10; the check expects the Name header's left edge
        // to move right as a result.
        rows.value = List(10) { TableRow("$it") }
        rule.onNodeWithText("10").assertExists()
        assertTrue(name.getUnclippedBoundsInRoot().left > left)
    }

    @Test
    fun checkboxSelectsRowByIndex() {
        grid()
        // The second toggleable node is expected to put index 1 in the selection, and a second
        // click to remove it.
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.runOnIdle { assertEquals(listOf(1), selected) }
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.runOnIdle { assertEquals(emptyList<Int>(), selected) }
    }

    @Test
    fun textCellTakesTypingButNotInReadonly() {
        grid()
        // The input lands at the start of the text, giving xAnn.
        rule.onNodeWithText("Ann").performTextInput("x")
        mode.value = Mode.readonly
        // In readonly mode the input may throw or be ignored; runCatching lets the test check only
        // that the value stays xAnn and that no Upload button is shown.
        runCatching { rule.onNodeWithText("xAnn").performTextInput("y") }
        rule.runOnIdle { assertEquals("xAnn", row.values["name"]) }
        rule.onAllNodesWithText("Upload").assertCountEquals(0)
    }

    @Test
    fun dropdownChoosesAndUnchooses() {
        grid()
        // Clicking the shown value Red opens the menu, and choosing Green replaces Red, since a
        // dropdown cell holds one option.
        rule.onNodeWithText("Red").performClick()
        rule.onNodeWithText("Green").performClick()
        rule.runOnIdle { assertEquals("Green", row.values["color"]) }
        rule.onNodeWithText("Green").performClick()
        // With the menu reopened, the last node with the text Green is taken as the menu item;
        // clicking it unselects Green and clears the cell.
        rule.onAllNodesWithText("Green").onLast().performClick()
        rule.runOnIdle { assertEquals(null, row.values["color"]) }
    }

    @Test
    @OptIn(ExperimentalTestApi::class)
    fun imageCellUploadsAndRemoves() {
        // A real 4 by 4 PNG on disk, since the image field reads the URL's bytes and decodes them
        // before it shows anything.
        val file = File.createTempFile("photo", ".png").apply { writeBytes(ImageBitmap(4, 4).toByteArray()) }
        upload = { listOf(file.toURI().toString()) }
        grid()
        rule.onAllNodesWithText("Upload")[0].performClick()
        // The bytes are loaded on the IO dispatcher, so the test waits for the decoded image to
        // appear before removing it.
        rule.waitUntilExactlyOneExists(hasContentDescription("Photo"))
        rule.onNodeWithText("Remove").performClick()
        rule.onNodeWithContentDescription("Photo").assertDoesNotExist()
    }

    @Test
    fun uploadReportsFocusAroundIt() {
        val seen = mutableListOf<Any>()
        rule.setContent {
            // Arguments are positional: fieldId, columnID, images, readonly, then the upload,
            // focus, add and remove callbacks and empty content.
            RawImageField("f", "c", emptyList(), false, { seen += "up"; emptyList() }, { seen += it }, {}, {}) {}
        }
        rule.onNodeWithText("Upload").performClick()
        rule.runOnIdle { assertEquals(listOf(ActiveFocusState, "up", InActiveFocusState), seen) }
    }

    @Test
    fun styleRangeDefaultsOffsetAndLengthButNeedsStyle() {
        // Offset and length default to 0 when absent, while a missing style makes decoding fail.
        assertEquals(StyleRange(0, 0, "bold"), Json.decodeFromString<StyleRange>("""{"style":"bold"}"""))
        assertThrows(SerializationException::class.java) { Json.decodeFromString<StyleRange>("{}") }
    }

    @Test
    fun uiViewNamesAreLowercase() {
        // valueOf is case-sensitive, so only the exact lowercase constant name resolves.
        assertEquals("small", UIView.valueOf("small").name)
        assertThrows(IllegalArgumentException::class.java) { UIView.valueOf("Small") }
    }

    @Test
    fun imageEncodesToPngOfSameSize() {
        val bytes = ImageBitmap(3, 2).toByteArray()
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG.
        assertEquals("PNG", String(bytes, 1, 3))
        // Decoding the bytes back with Skia gives the original 3 by 2 size.
        assertEquals(3 to 2, Image.makeFromEncoded(bytes).run { width to height })
    }
}
