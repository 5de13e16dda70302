package com.altevel.agent.ui.screens

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import com.altevel.agent.ui.components.ChatBubble
import com.altevel.agent.viewmodel.ChatViewModel
import com.altevel.core.model.ChatMessage

/**
 * One chat message. The default view model comes from the same back-stack entry as ChatScreen's,
 * so retry and delete act on the conversation on screen. ChatBubble copies to the clipboard
 * itself, so onCopy has nothing more to do.
 */
@Composable
fun MessageBubble(
    message: ChatMessage,
    onEdit: (String) -> Unit = {},
    viewModel: ChatViewModel = hiltViewModel()
) {
    ChatBubble(
        message,
        onCopy = {},
        onEdit = onEdit,
        onRetry = { viewModel.regenerateMessage(it) },
        onDelete = { viewModel.deleteMessage(it) }
    )
}
