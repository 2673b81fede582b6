/*
 * Resolves a list index to its item's content type via contentType.
 */
package ir.galvaren.app.ui.screens

private class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
