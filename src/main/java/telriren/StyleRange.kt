package telriren

import kotlinx.serialization.Serializable

/**
 * Defaults let serialized input omit offset and length, but style must be present.
 */
@Serializable
data class StyleRange(
    val offset: Int = 0,      // Start index of the styled text
    val length: Int = 0,      // Length of the styled text
    val style: String         // Style to be applied
)
