/*
 * Result of a repository action, either Success with data or Error with a message; Error extends
 * ActionResult<Nothing>, so out variance lets it stand for any T.
 */
package ir.galvaren.app.data.repository

sealed class ActionResult<out T> {
    data class Success<T>(val data: T) : ActionResult<T>()
    data class Error(val message: String) : ActionResult<Nothing>()
}
