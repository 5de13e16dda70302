/*
 * Builds the conversation drawer's lazy-list content: a "Pinned" section and then a "Recent"
 * section, each with a header row followed by one row per conversation. The class is a function
 * object over LazyListScope, so a caller can hand it to a lazy list as its content builder. Each
 * row goes through ConvItem, which binds the row's id into the shared id-based callbacks.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.altevel.core.model.Conversation

/**
 * Takes the pinned and unpinned lists already split and keeps their given order. A conversation
 * present in both lists is shown twice.
 */
private class ConversationDrawerContent(
    private val pinned: List<Conversation>,
    private val unpinned: List<Conversation>,
    private val currentId: String,
    private val onSelect: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val onPin: (String, Boolean) -> Unit,
    private val onDelete: (String) -> Unit,
    private val onRename: (String, String) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
                // An empty list adds neither its header nor rows, so with no pinned conversations
                // the list starts at "Recent".
                if (pinned.isNotEmpty()) {
                    scope.item { Text("Pinned", style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    // A row is current when its id equals currentId, so if no id matches, no row
                    // is marked current.
                    scope.items(pinned) { conv ->
                        ConvItem(conv, conv.id == currentId, onSelect, onDismiss, onPin, onDelete, onRename)
                    }
                }
                if (unpinned.isNotEmpty()) {
                    scope.item { Text("Recent", style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    scope.items(unpinned) { conv ->
                        ConvItem(conv, conv.id == currentId, onSelect, onDismiss, onPin, onDelete, onRename)
                    }
                }
    }
}

/**
 * Adapts the id-based drawer callbacks to ConversationItem's per-row ones. A click selects and then
 * dismisses; pin sends the opposite of the current pinned state.
 */
@Composable
private fun ConvItem(
    conv: Conversation,
    isCurrent: Boolean,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    onPin: (String, Boolean) -> Unit,
    onDelete: (String) -> Unit,
    onRename: (String, String) -> Unit
) {
    ConversationItem(
        conv,
        isCurrent,
        onClick = { onSelect(conv.id); onDismiss() },
        onPin = { onPin(conv.id, !conv.isPinned) },
        onDelete = { onDelete(conv.id) },
        onRename = { onRename(conv.id, it) }
    )
}
