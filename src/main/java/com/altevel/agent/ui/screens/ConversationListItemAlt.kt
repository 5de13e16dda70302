/*
 * Renders one lazy-list row by taking the conversation at the given index and handing it to
 * ConversationItem, marking it selected when its id equals currentId.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.altevel.core.model.Conversation

private class ConversationListItemAlt(
    private val items: List<Conversation>,
    private val currentId: String?,
    private val onSelect: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val onPin: (id: String, pinned: Boolean) -> Unit,
    private val onDelete: (id: String) -> Unit,
    private val onRename: (id: String, title: String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val conv = items[index]
        // Clicking selects and then dismisses; the pin callback gets the negation of isPinned, so
        // each tap flips the stored state.
        ConversationItem(
            conv = conv,
            isSelected = conv.id == currentId,
            onClick = { onSelect(conv.id); onDismiss() },
            onPin = { onPin(conv.id, !conv.isPinned) },
            onDelete = { onDelete(conv.id) },
            onRename = { newTitle -> onRename(conv.id, newTitle) }
        )
    }
}
