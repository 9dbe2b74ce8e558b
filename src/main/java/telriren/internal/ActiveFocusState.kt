/*
 * A fixed FocusState singleton whose captured, focused and has-focus flags are all true.
 */
package telriren.internal

import androidx.compose.ui.focus.FocusState

internal data object ActiveFocusState : FocusState {
    override val isCaptured: Boolean = true
    override val isFocused: Boolean = true
    override val hasFocus: Boolean = true
}
