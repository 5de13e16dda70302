/*
 * Turns an index into that item's content type through contentType(items[index]).
 */
package com.altevel.agent.ui.screens

private class ItemsContentTypeAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
