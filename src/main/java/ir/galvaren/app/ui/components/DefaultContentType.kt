package ir.galvaren.app.ui.components

/** Default per-item content type for lazy list items: none. */
internal object DefaultContentType : (Any?) -> Nothing? {
    /**
     * Always null whatever the item, so no item gets its own content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
