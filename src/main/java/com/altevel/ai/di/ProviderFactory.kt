/*
 * Looks up AI providers by id in a fixed map, where an unknown id yields null.
 */
package com.altevel.ai.di

import com.altevel.ai.provider.AIProvider

class ProviderFactory(private val providers: Map<String, AIProvider>) {
    fun getProvider(id: String): AIProvider? = providers[id]
    fun getAll(): List<AIProvider> = providers.values.toList()
}
