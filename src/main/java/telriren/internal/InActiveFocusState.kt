/*
 * A fixed FocusState singleton whose captured, focused and has-focus flags are all false.
 */
package telriren.internal

import androidx.compose.ui.focus.FocusState

internal data object InActiveFocusState : FocusState {
    override val isCaptured: Boolean = false
    override val isFocused: Boolean = false
    override val hasFocus: Boolean = false
}
