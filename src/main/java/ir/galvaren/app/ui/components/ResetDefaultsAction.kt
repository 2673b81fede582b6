/*
 * Wraps a reset callback as a function object; invoking it calls that callback.
 */
package ir.galvaren.app.ui.components

class ResetDefaultsAction(
    private val onResetDefaults: () -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        onResetDefaults()
    }
}
