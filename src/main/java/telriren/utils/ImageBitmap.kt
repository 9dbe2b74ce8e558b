/*
 * Converts a Compose ImageBitmap to encoded image bytes through a Skia Image.
 */
package telriren.utils

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import org.jetbrains.skia.Image

fun ImageBitmap.toByteArray(): ByteArray {
    val image = Image.makeFromBitmap(this.asSkiaBitmap())
    // Encodes with Skia's default format; a null encoding result throws instead of returning empty
    // bytes.
    return image.encodeToData()?.bytes ?: throw IllegalStateException("Failed to convert image bitmap to byte array")
}
