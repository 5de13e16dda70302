package com.altevel.storage.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * imageUris holds the message's image URIs joined with commas.
 */
@Entity(tableName = "messages", indices = [Index("conversationId")])
data class MessageEntity(
    @PrimaryKey val id: String,
    val conversationId: String,
    val role: String,
    val content: String,
    val timestamp: Long,
    val imageUris: String? = null,
    val branchId: String? = null,
    val parentMessageId: String? = null,
    val model: String? = null
)
