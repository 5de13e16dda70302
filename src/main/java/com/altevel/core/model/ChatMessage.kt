/*
 * Holds one chat message. A new instance gets a random UUID as its id and the current time unless
 * both are passed.
 */
package com.altevel.core.model

import java.util.UUID

data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: MessageRole,
    val content: String,
    val timestamp: Long = System.currentTimeMillis(),
    val imageUris: List<String> = emptyList(),
    val isStreaming: Boolean = false,
    val branchId: String? = null,
    val parentMessageId: String? = null,
    val model: String? = null
)
