/*
 * Backs a chat screen with state flows for the conversation list, the open conversation, its
 * messages, a loading flag and the chosen model and provider. Repository flows feed the list and
 * messages, so most actions only write to the repository and let the collectors redraw the screen.
 * Sending a message saves the user turn and an empty streaming reply, then streams the provider's
 * answer into that reply. If the answer asks for tools, their results are sent back for a second
 * streamed reply. The selected model and provider are persisted, so the next instance picks them
 * up again in init.
 */
package com.altevel.agent.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.altevel.ai.di.ProviderFactory
import com.altevel.ai.tools.ALL_TOOLS
import com.altevel.ai.tools.ToolCall
import com.altevel.ai.tools.ToolExecutor
import com.altevel.core.model.ChatMessage
import com.altevel.core.model.Conversation
import com.altevel.core.model.MessageRole
import com.altevel.core.model.ModelInfo
import com.altevel.core.util.Constants
import com.altevel.storage.repository.ConversationRepository
import com.altevel.storage.repository.ModelRepository
import com.altevel.storage.repository.SecureStorage
import com.altevel.storage.repository.SettingsRepository
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatViewModel @Inject constructor(
    private val conversationRepository: ConversationRepository,
    private val modelRepository: ModelRepository,
    private val secureStorage: SecureStorage,
    private val settingsRepository: SettingsRepository,
    private val providerFactory: ProviderFactory,
    private val toolExecutor: ToolExecutor
) : ViewModel() {

    private val _conversations = MutableStateFlow<List<Conversation>>(emptyList())
    val conversations: StateFlow<List<Conversation>> = _conversations.asStateFlow()

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _currentConversation = MutableStateFlow<Conversation?>(null)
    val currentConversation: StateFlow<Conversation?> = _currentConversation.asStateFlow()

    /**
     * Used only until init reads a stored choice; every send and new conversation reads the
     * current value, not the conversation's own model id.
     */
    private val _selectedModel = MutableStateFlow("nvidia/nemotron-3-super-120b-a12b:free")
    val selectedModel: StateFlow<String> = _selectedModel.asStateFlow()

    private val _selectedProvider = MutableStateFlow("openrouter")
    val selectedProvider: StateFlow<String> = _selectedProvider.asStateFlow()

    init {
        loadConversations()
        // Both loaders only launch coroutines, so init returns before either has run; the stored
        // provider and model below are set synchronously.
        loadPreloadedModels()
        secureStorage.getActiveProvider()?.let { _selectedProvider.value = it }
        secureStorage.getSelectedModel()?.let { _selectedModel.value = it }
    }

    private fun loadConversations() {
        viewModelScope.launch {
            // Keeps the list in sync with the repository for the lifetime of viewModelScope. The
            // open conversation is refreshed from the same list, so a rename reaches the top bar.
            conversationRepository.getAllConversations().collect { list ->
                _conversations.value = list
                _currentConversation.value?.let { open ->
                    list.find { it.id == open.id }?.let { _currentConversation.value = it }
                }
            }
        }
    }

    private fun loadPreloadedModels() {
        viewModelScope.launch {
            // Each entry becomes a non-custom model whose name is the part after the last slash,
            // e.g. "vendor/model:tag" gives "model:tag"; an id without a slash keeps its whole
            // text.
            for (modelId in Constants.PRELOADED_MODELS) {
                modelRepository.saveModel(
                    ModelInfo(
                        id = modelId,
                        name = modelId.substringAfterLast("/"),
                        providerId = "openrouter",
                        isCustom = false
                    )
                )
            }
        }
    }

    fun createNewConversation() {
        // Built before the launch, so it takes the model and provider selected at call time even
        // if they change while the save is pending.
        val newConv = Conversation(
            title = "New Chat",
            modelId = _selectedModel.value,
            providerId = _selectedProvider.value
        )
        viewModelScope.launch {
            // Saved before it becomes current, so the conversation exists in the repository before
            // its messages are collected.
            conversationRepository.saveConversation(newConv)
            _currentConversation.value = newConv
            _messages.value = emptyList()
            collectMessages(newConv.id)
        }
    }

    fun loadConversation(id: String) {
        viewModelScope.launch {
            val conv = conversationRepository.getConversation(id)
            // The old message list stays on screen until the new conversation's flow first emits,
            // because _messages is not cleared here.
            _currentConversation.value = conv
            collectMessages(id)
        }
    }

    /**
     * Holds the collector for the open conversation's messages; collectMessages and
     * deleteConversation cancel it.
     */
    private var messagesJob: Job? = null

    /**
     * Messages follow the repository for the open conversation only: the collector of the one
     * shown before is cancelled.
     */
    private fun collectMessages(id: String) {
        messagesJob?.cancel()
        messagesJob = viewModelScope.launch {
            conversationRepository.getMessages(id).collect { msgs ->
                _messages.value = msgs
            }
        }
    }

    /**
     * Holds only the latest send; an earlier send still running is not tracked, so stopGeneration
     * cannot cancel it.
     */
    private var sendJob: Job? = null

    fun sendMessage(content: String, images: List<String> = emptyList()) {
        sendJob = viewModelScope.launch {
            val conv = _currentConversation.value ?: run {
                // The title is the first 30 characters of the message; if those are blank, e.g. 30
                // spaces followed by text, it falls back to "New Chat".
                val title = content.take(30).ifBlank { "New Chat" }
                val newConv = Conversation(
                    title = title,
                    modelId = _selectedModel.value,
                    providerId = _selectedProvider.value
                )
                conversationRepository.saveConversation(newConv)
                _currentConversation.value = newConv
                collectMessages(newConv.id)
                newConv
            }

            val userMessage = ChatMessage(
                role = MessageRole.USER,
                content = content,
                imageUris = images
            )
            conversationRepository.saveMessage(userMessage, conv.id)

            val assistant = ChatMessage(
                role = MessageRole.ASSISTANT,
                content = "",
                isStreaming = true,
                model = _selectedModel.value
            )
            // Both messages are stored before the provider is looked up, so a missing provider
            // still leaves the user turn and a reply holding the error text.
            conversationRepository.saveMessage(assistant, conv.id)

            val provider = providerFactory.getProvider(_selectedProvider.value)
            if (provider == null) {
                updateMessage(assistant.id, "Error: Provider not configured")
                _isLoading.value = false
                return@launch
            }

            // Raised only after the provider check, so the early return above never shows loading.
            _isLoading.value = true

            // Drops the new user message and the empty streaming placeholder in case the message
            // flow has already emitted them: the user message is added once below, the placeholder
            // is never sent to the model.
            val currentMessages = _messages.value.filter { it.id != assistant.id && it.id != userMessage.id }
            val settings = settingsRepository.getAllSettingsSync()
            // Unparsable or missing settings fall back, e.g. "abc" gives 0.7 and "2048" gives 2048
            // tokens.
            val temperature = settings["temperature"]?.toFloatOrNull() ?: 0.7f
            val maxTokens = settings["max_tokens"]?.toIntOrNull() ?: 4096
            // A stored system_prompt setting wins over the conversation's own prompt; with
            // neither, an empty prompt is sent.
            val systemPrompt = settings["system_prompt"] ?: conv.systemPrompt.orEmpty()

            try {
                // Tools are offered only on this first request; the follow-up below passes none,
                // so there is at most one round of tool calls per send.
                val tools = if (provider.supportsTools) ALL_TOOLS else emptyList()

                var fullContent = ""
                var pendingToolCalls: List<ToolCall> = emptyList()

                provider.sendMessage(
                    messages = currentMessages + userMessage,
                    model = _selectedModel.value,
                    systemPrompt = systemPrompt,
                    temperature = temperature,
                    maxTokens = maxTokens,
                    tools = tools
                ).collect { chunk ->
                    when {
                        chunk.error != null -> {
                            updateMessage(assistant.id, "Error: ${chunk.error}")
                        }
                        else -> {
                            // Each chunk replaces the stored text rather than appending, so a
                            // chunk's content must be the whole reply so far; fullContent and
                            // pendingToolCalls keep the values of the last non-error chunk.
                            fullContent = chunk.content
                            pendingToolCalls = chunk.toolCalls
                            updateMessage(assistant.id, chunk.content)
                        }
                    }
                }

                // Run the requested tools and ask the model again with their results
                if (pendingToolCalls.isNotEmpty()) {
                    // With content "Sure" and calls named search and calc, the stored reply
                    // becomes "Sure\n\nExecuting tools: search, calc...".
                    updateMessage(assistant.id, fullContent + "\n\nExecuting tools: ${pendingToolCalls.map { it.name }.joinToString(", ")}...")
                    
                    val toolResults = mutableListOf<ChatMessage>()
                    // Calls run one after another in the order the model listed them.
                    for (call in pendingToolCalls) {
                        val result = toolExecutor.execute(call)
                        // Tool results exist only in this list: they are passed to the provider
                        // but never saved, so they do not appear in the conversation.
                        toolResults.add(ChatMessage(role = MessageRole.SYSTEM, content = "Tool ${result.name} result:\n${result.content}"))
                    }
                    
                    val followUpAssistant = ChatMessage(
                        role = MessageRole.ASSISTANT,
                        content = "",
                        isStreaming = true,
                        model = _selectedModel.value
                    )
                    // The follow-up answer goes into a separate message, so the first reply keeps
                    // its tool notice.
                    conversationRepository.saveMessage(followUpAssistant, conv.id)
                    
                    // The first reply is sent as its plain streamed text, without the tool notice
                    // written to storage.
                    val fullList = currentMessages + userMessage + assistant.copy(content = fullContent, isStreaming = false) + toolResults
                    provider.sendMessage(
                        messages = fullList,
                        model = _selectedModel.value,
                        systemPrompt = systemPrompt,
                        temperature = temperature,
                        maxTokens = maxTokens,
                        tools = emptyList()
                    ).collect { finalChunk ->
                        if (finalChunk.error != null) {
                            updateMessage(followUpAssistant.id, "Error: ${finalChunk.error}")
                        } else {
                            updateMessage(followUpAssistant.id, finalChunk.content)
                        }
                    }
                }
            } catch (e: CancellationException) {
                throw e // Stopped by stopGeneration: the reply keeps what it has, with no error text
            } catch (e: Exception) {
                // Any failure, even during tool execution or the follow-up, overwrites the first
                // reply, not the follow-up message.
                updateMessage(assistant.id, "Error: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    private fun updateMessage(id: String, content: String) {
        // Writes are launched in viewModelScope, not in the caller's job, so cancelling sendJob
        // does not cancel writes already started.
        viewModelScope.launch {
            conversationRepository.updateMessageContent(id, content)
        }
    }

    fun regenerateMessage(messageId: String) {
        val currentMsgs = _messages.value
        val idx = currentMsgs.indexOfFirst { it.id == messageId }
        // Only a message with a preceding user turn is regenerated; an id that is not found gives
        // -1 and the first message gives 0, so neither does anything.
        if (idx > 0) {
            val userMsg = currentMsgs[idx - 1]
            if (userMsg.role == MessageRole.USER) {
                viewModelScope.launch {
                    // Sends the user text and images again as a new turn; the earlier user message
                    // and reply stay in the conversation.
                    sendMessage(userMsg.content, userMsg.imageUris)
                }
            }
        }
    }

    fun deleteMessage(messageId: String) {
        viewModelScope.launch {
            // Looks only in the open conversation's list, so an id from another conversation
            // deletes nothing.
            val msg = _messages.value.find { it.id == messageId }
            val conv = _currentConversation.value
            if (msg != null && conv != null) {
                conversationRepository.deleteMessage(msg, conv.id)
            }
        }
    }

    fun setModel(modelId: String) {
        _selectedModel.value = modelId
        // Persisted so init restores it; conversations already created keep the model id they were
        // saved with.
        secureStorage.setSelectedModel(modelId)
    }

    fun setProvider(providerId: String) {
        _selectedProvider.value = providerId
        secureStorage.setActiveProvider(providerId)
    }

    fun pinConversation(id: String, pinned: Boolean) {
        viewModelScope.launch {
            // The conversations collector picks up the change, so nothing here updates the
            // in-memory list.
            conversationRepository.updatePinned(id, pinned)
        }
    }

    fun deleteConversation(id: String) {
        viewModelScope.launch {
            // The id must be in the loaded list for a repository delete to happen; the open
            // conversation is cleared by id either way.
            val conv = _conversations.value.find { it.id == id }
            conv?.let { conversationRepository.deleteConversation(it) }
            if (_currentConversation.value?.id == id) {
                // Cancelled first so the deleted conversation's message flow cannot fill _messages
                // again after it is emptied.
                messagesJob?.cancel()
                _currentConversation.value = null
                _messages.value = emptyList()
            }
        }
    }

    fun renameConversation(id: String, newTitle: String) {
        viewModelScope.launch {
            conversationRepository.updateTitle(id, newTitle)
        }
    }

    fun stopGeneration() {
        sendJob?.cancel()
        // Cleared at once so the screen does not wait for cancellation to reach the finally block,
        // which clears it again.
        _isLoading.value = false
    }
}
