package ir.galvaren.app.ui.components

/** Maps a lazy list index to the content type of the item at that index. */
internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws; a null content type passes through unchanged.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
