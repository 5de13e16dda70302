package com.altevel.agent.ui.screens

// Yields null for every item
private object ItemsNullKey : (Any?) -> Any? {
    /**
     * Stateless singleton: one instance serves every list and ignores its input.
     */
    override fun invoke(item: Any?): Any? = null
}
