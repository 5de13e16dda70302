/*
 * Room row for the conversations table, keyed by a string id. A new row is unpinned, has no model
 * or provider id, and has a null systemPrompt.
 */
package com.altevel.storage.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "conversations")
data class ConversationEntity(
    @PrimaryKey val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long,
    val isPinned: Boolean = false,
    val modelId: String = "",
    val providerId: String = "",
    val systemPrompt: String? = null
)
