/*
 * Model entry: id and name required, description and context_length nullable.
 */
package com.altevel.network.api

data class OpenRouterModel(
    val id: String,
    val name: String,
    val description: String? = null,
    val context_length: Int? = null
)
