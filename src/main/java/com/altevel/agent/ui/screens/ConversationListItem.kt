/*
 * Renders one lazy-list row: the index picks a conversation, which goes to ConversationItem with
 * each callback bound to that conversation's id.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.altevel.core.model.Conversation

// Item content for LazyListScope.items
private class ConversationListItem(
    private val items: List<Conversation>,
    private val currentId: String?,
    private val onSelect: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val onPin: (String, Boolean) -> Unit,
    private val onDelete: (String) -> Unit,
    private val onRename: (String, String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws rather than rendering an empty row.
        val conv = items[index]
        // Selecting calls onSelect before onDismiss; pinning sends the inverse of isPinned, so a
        // pinned conversation requests false.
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
