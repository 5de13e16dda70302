/*
 * Maps a list index to a non-null key computed from items[index].
 */
package com.altevel.agent.ui.screens

private class ItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
