/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package com.altevel.agent.ui.screens

private class ItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
