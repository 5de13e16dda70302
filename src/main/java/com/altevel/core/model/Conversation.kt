/*
 * Holds one conversation's metadata. The id and both timestamps default to a new UUID and the
 * construction time; modelId and providerId default to empty.
 */
package com.altevel.core.model

import java.util.UUID

data class Conversation(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isPinned: Boolean = false,
    val modelId: String = "",
    val providerId: String = "",
    val systemPrompt: String? = null
)
