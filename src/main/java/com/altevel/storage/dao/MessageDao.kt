/*
 * Declares the Room queries for the messages table: a live Flow of one conversation's messages, a
 * one-shot read of every message, and insert, delete and content-update calls. Both reads sort by
 * timestamp, then rowid, so the order stays the same from one read to the next.
 */
package com.altevel.storage.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.altevel.storage.entity.MessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    // rowid breaks ties between messages saved in the same millisecond
    @Query("SELECT * FROM messages WHERE conversationId = :conversationId ORDER BY timestamp ASC, rowid ASC")
    fun getByConversation(conversationId: String): Flow<List<MessageEntity>>

    @Query("SELECT * FROM messages ORDER BY timestamp ASC, rowid ASC")
    suspend fun getAllSync(): List<MessageEntity>

    /**
     * Under REPLACE, SQLite deletes the old row and inserts a new one. A replaced message
     * therefore gets a new rowid and sorts after other messages with the same timestamp.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(message: MessageEntity)

    @Delete
    suspend fun delete(message: MessageEntity)

    /**
     * Only content changes, so role, timestamp and links keep their stored values. An id with no
     * row updates nothing.
     */
    @Query("UPDATE messages SET content = :content WHERE id = :id")
    suspend fun updateContent(id: String, content: String)

    @Query("DELETE FROM messages WHERE conversationId = :conversationId")
    suspend fun deleteByConversation(conversationId: String)

    @Query("DELETE FROM messages")
    suspend fun deleteAll()
}
