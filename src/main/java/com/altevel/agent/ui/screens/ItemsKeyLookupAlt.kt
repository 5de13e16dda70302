/*
 * Maps an index to the possibly-null key of items[index].
 */
package com.altevel.agent.ui.screens

private class ItemsKeyLookupAlt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
