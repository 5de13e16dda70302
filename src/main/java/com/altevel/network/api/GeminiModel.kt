/*
 * One listed model: a required name plus an optional display name.
 */
package com.altevel.network.api

data class GeminiModel(
    val name: String,
    val displayName: String? = null
)
