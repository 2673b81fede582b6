/*
 * Key function that ignores its item and always returns null.
 */
package ir.galvaren.app.ui.screens

object NullItemKey : (Any) -> Nothing? {
  override fun invoke(item: Any): Nothing? = null
}
