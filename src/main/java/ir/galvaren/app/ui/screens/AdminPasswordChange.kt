/*
 * Stores each edited text into the shared admin password state, for use as a change callback.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

class AdminPasswordChange(
    private val adminPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        adminPassword.value = it
    }
}
