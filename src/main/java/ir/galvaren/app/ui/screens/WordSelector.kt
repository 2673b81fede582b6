/*
 * Stateless singleton function that maps a user word entity to its word string.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.UserWordEntity

internal object WordSelector : Function1<UserWordEntity, String> {
    override fun invoke(it: UserWordEntity): String = it.word
}
