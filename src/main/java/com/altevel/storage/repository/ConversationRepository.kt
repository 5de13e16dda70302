/*
 * Bridges the domain Conversation and ChatMessage models to two DAOs, converting in both
 * directions through the private extension mappers at the end of the class. Reads return Flows
 * that re-map every emitted entity list, while writes are suspend calls. A ChatMessage carries no
 * conversation id, so every message write takes it as a separate argument. Export and import move
 * all rows of both tables as one JSON object, and a successful import replaces everything stored.
 */
package com.altevel.storage.repository

import com.altevel.core.model.ChatMessage
import com.altevel.core.model.Conversation
import com.altevel.core.model.MessageRole
import com.altevel.storage.dao.ConversationDao
import com.altevel.storage.dao.MessageDao
import com.altevel.storage.entity.ConversationEntity
import com.altevel.storage.entity.MessageEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ConversationRepository(
    private val conversationDao: ConversationDao,
    private val messageDao: MessageDao
) {
    /**
     * Each emission from the DAO is converted in full, so the domain list follows every change to
     * the table.
     */
    fun getAllConversations(): Flow<List<Conversation>> =
        conversationDao.getAll().map { list -> list.map { it.toDomain() } }

    suspend fun getConversation(id: String): Conversation? =
        conversationDao.getById(id)?.toDomain()

    suspend fun saveConversation(conversation: Conversation) {
        conversationDao.insert(conversation.toEntity())
    }

    suspend fun deleteConversation(conversation: Conversation) {
        // Messages have no foreign key to their conversation, so they are deleted with it here.
        messageDao.deleteByConversation(conversation.id)
        conversationDao.delete(conversation.toEntity())
    }

    suspend fun updateTitle(id: String, title: String) {
        // The current epoch-millisecond time is passed along with the new title, while
        // updatePinned passes no time.
        conversationDao.updateTitle(id, title, System.currentTimeMillis())
    }

    suspend fun updatePinned(id: String, pinned: Boolean) {
        conversationDao.updatePinned(id, pinned)
    }

    fun getMessages(conversationId: String): Flow<List<ChatMessage>> =
        messageDao.getByConversation(conversationId).map { list -> list.map { it.toDomain() } }

    /**
     * The message row is written first, then the owning conversation gets the current time, so
     * that conversation's updated time follows its latest saved message.
     */
    suspend fun saveMessage(message: ChatMessage, conversationId: String) {
        messageDao.insert(message.toEntity(conversationId))
        conversationDao.updateTimestamp(conversationId, System.currentTimeMillis())
    }

    suspend fun deleteMessage(message: ChatMessage, conversationId: String) {
        // The entity is rebuilt from the domain message with the given conversation id before
        // deletion, and the conversation's time is left unchanged.
        messageDao.delete(message.toEntity(conversationId))
    }

    suspend fun updateMessageContent(id: String, content: String) {
        messageDao.updateContent(id, content)
    }

    suspend fun clearMessages(conversationId: String) {
        messageDao.deleteByConversation(conversationId)
    }

    /**
     * Rows are read once, without a Flow, and written from the entities rather than domain models,
     * so role stays its stored name and imageUris stays the comma-joined string.
     */
    suspend fun exportAllData(): String {
        val conversations = conversationDao.getAllSync()
        val messages = messageDao.getAllSync()
        val allData = mapOf("conversations" to conversations.map { it.toDomain() }, "messages" to messages.map { it.toDomain() })
        val json = org.json.JSONObject().apply {
            put("version", 1)
            put("app", "SigmaCode")
            put("timestamp", System.currentTimeMillis())
            put("conversations", org.json.JSONArray().apply {
                conversations.forEach { c ->
                    put(org.json.JSONObject().apply {
                        // With org.json, putting a null value removes the key, so a null
                        // systemPrompt or other nullable field is simply absent from the output.
                        put("id", c.id); put("title", c.title); put("createdAt", c.createdAt)
                        put("updatedAt", c.updatedAt); put("isPinned", c.isPinned)
                        put("modelId", c.modelId); put("providerId", c.providerId)
                        put("systemPrompt", c.systemPrompt)
                    })
                }
            })
            put("messages", org.json.JSONArray().apply {
                messages.forEach { m ->
                    put(org.json.JSONObject().apply {
                        put("id", m.id); put("conversationId", m.conversationId)
                        put("role", m.role); put("content", m.content)
                        put("timestamp", m.timestamp); put("imageUris", m.imageUris)
                        put("branchId", m.branchId); put("parentMessageId", m.parentMessageId)
                        put("model", m.model)
                    })
                }
            })
        }
        return json.toString()
    }

    /**
     * Returns true only when parsing, deletion and every insert finish; any exception, including
     * one from a DAO call, is caught and turned into false.
     */
    suspend fun importAllData(jsonString: String): Boolean {
        return try {
            val json = org.json.JSONObject(jsonString)
            // Both arrays and all their entries are read before anything is deleted, so input
            // missing a key or holding a wrong type returns false with stored data untouched.
            val convs = json.getJSONArray("conversations")
            val msgs = json.getJSONArray("messages")

            // getString, getLong and getBoolean throw when a required key is missing or has the
            // wrong type, and that exception ends the import before anything is deleted.
            val convEntities = (0 until convs.length()).map { i ->
                val c = convs.getJSONObject(i)
                ConversationEntity(
                    id = c.getString("id"), title = c.getString("title"),
                    createdAt = c.getLong("createdAt"), updatedAt = c.getLong("updatedAt"),
                    isPinned = c.getBoolean("isPinned"), modelId = c.optString("modelId", ""),
                    providerId = c.optString("providerId", ""), systemPrompt = c.optString("systemPrompt", null)
                )
            }
            val msgEntities = (0 until msgs.length()).map { i ->
                val m = msgs.getJSONObject(i)
                MessageEntity(
                    id = m.getString("id"), conversationId = m.getString("conversationId"),
                    role = m.getString("role"), content = m.getString("content"),
                    timestamp = m.getLong("timestamp"), imageUris = m.optString("imageUris", null),
                    branchId = m.optString("branchId", null), parentMessageId = m.optString("parentMessageId", null),
                    model = m.optString("model", null)
                )
            }

            // Clear existing data, only once every entry has been read
            conversationDao.deleteAll()
            messageDao.deleteAll()
            // Conversations are inserted before messages, although a message's conversationId is
            // not checked against the imported conversations.
            convEntities.forEach { conversationDao.insert(it) }
            msgEntities.forEach { messageDao.insert(it) }
            true
        } catch (e: Exception) { false }
    }

    private fun ConversationEntity.toDomain() = Conversation(
        id = id, title = title, createdAt = createdAt, updatedAt = updatedAt,
        isPinned = isPinned, modelId = modelId, providerId = providerId, systemPrompt = systemPrompt
    )

    private fun Conversation.toEntity() = ConversationEntity(
        id = id, title = title, createdAt = createdAt, updatedAt = updatedAt,
        isPinned = isPinned, modelId = modelId, providerId = providerId, systemPrompt = systemPrompt
    )

    /**
     * MessageRole.valueOf throws for a stored role that does not match a constant name exactly.
     * For imageUris, a null or empty string gives an empty list, and "a,b" splits back to ["a",
     * "b"].
     */
    private fun MessageEntity.toDomain() = ChatMessage(
        id = id, role = MessageRole.valueOf(role), content = content,
        timestamp = timestamp, imageUris = imageUris?.takeIf { it.isNotEmpty() }?.split(",") ?: emptyList(),
        branchId = branchId, parentMessageId = parentMessageId, model = model
    )

    private fun ChatMessage.toEntity(conversationId: String) = MessageEntity(
        id = id, conversationId = conversationId, role = role.name, content = content,
        timestamp = timestamp, imageUris = imageUris.joinToString(","),
        branchId = branchId, parentMessageId = parentMessageId, model = model
    )
}
