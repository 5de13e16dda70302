package com.altevel.agent.ui.screens

// Yields null for every item
private object ItemsNullKeyAlt : Function1<Any?, Any?> {
    /**
     * Declared through Function1 but behaves like ItemsNullKey: always null.
     */
    override fun invoke(item: Any?): Any? = null
}
