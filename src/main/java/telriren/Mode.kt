/*
 * Lists the two modes, fill and readonly, that are passed to the table.
 */
package telriren

enum class Mode {
    fill, readonly
}
