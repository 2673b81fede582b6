/*
 * Groups collocation strings under one category label; the example defaults to empty.
 */
package ir.galvaren.app.data.local

data class DictCollocationCategory(
    val category: String,
    val items: List<String>,
    val example: String = ""
)
