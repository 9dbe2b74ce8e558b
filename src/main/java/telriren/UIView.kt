/*
 * Two view sizes, small and large, as plain enum constants.
 */
package telriren

enum class UIView {
    small, large
}
