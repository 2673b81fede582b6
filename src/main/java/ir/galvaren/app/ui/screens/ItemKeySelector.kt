/*
 * Adapts a per-item key function into a lookup by list index.
 */
package ir.galvaren.app.ui.screens

class ItemKeySelector(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
