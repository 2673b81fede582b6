package ir.galvaren.app.ui.components

/** Maps a lazy list index to the key of the item at that index. */
internal class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws; the key depends only on the item.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
