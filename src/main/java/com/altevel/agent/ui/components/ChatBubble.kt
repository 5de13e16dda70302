/*
 * Renders one chat message as a tappable bubble whose colour, corner shape and screen side depend
 * on the sender's role. A bubble that is not from the user starts with a header showing the role
 * and the model. Below it come any attached images, the trimmed text passed to MarkdownMessage,
 * and a dot while the message is streaming. Tapping the bubble flips a local flag that animates a
 * row of action buttons in or out. Each button does its work, reports to the caller through a
 * callback and hides the row again, so only the clipboard is changed here and editing, retrying
 * and deleting are left to the callbacks.
 */
package com.altevel.agent.ui.components

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.altevel.core.model.ChatMessage
import com.altevel.core.model.MessageRole
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalPurple
import com.altevel.core.theme.terminalSurface
import com.altevel.core.theme.terminalText

/**
 * Tag for the debug lines logged on each composition of a bubble and for each image or text block
 * it renders.
 */
private const val TAG = "ChatBubbleDebug"

/**
 * The caller owns the message list. onCopy and onEdit receive the full untrimmed content, while
 * onRetry and onDelete receive the message id. The modifier applies only to the outer full-width
 * box, not to the bubble itself.
 */
@Composable
fun ChatBubble(
    message: ChatMessage,
    onCopy: (String) -> Unit,
    onEdit: (String) -> Unit,
    onRetry: (String) -> Unit,
    onDelete: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Roles other than USER and ASSISTANT, such as SYSTEM, leave both flags false. That selects
    // the fallback colour, the left side and the header, and shows no edit or retry button.
    val isUser = message.role == MessageRole.USER
    val isAssistant = message.role == MessageRole.ASSISTANT
    val clipboardManager = LocalClipboardManager.current

    // Keyed on the message id, so if this composable slot is reused for a different message, the
    // action row starts closed instead of carrying the old state over.
    var showActions by remember(message.id) {
        mutableStateOf(false)
    }

    // Runs on every recomposition. It logs only the first 50 characters of the content but the
    // full list of image URIs.
    Log.d(TAG, "msg=${message.id} role=${message.role} contentLen=${message.content.length} content='${message.content.take(50)}' imageUris=${message.imageUris.size} uris=${message.imageUris} isStreaming=${message.isStreaming}")

    val backgroundColor = when {
        isUser -> terminalSurface
        isAssistant -> Color(0xFF1C2128)
        else -> terminalBackground
    }

    // The outer box fills the width, so this alignment is what pushes user bubbles to the right
    // edge and all others to the left.
    val alignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart
    // Corners are given as topStart, topEnd, bottomEnd, bottomStart. The single 4dp corner sits at
    // the bottom on the side the bubble is aligned to: bottom-right for user bubbles and
    // bottom-left for the rest.
    val shape = if (isUser) {
        RoundedCornerShape(16.dp, 16.dp, 4.dp, 16.dp)
    } else {
        RoundedCornerShape(16.dp, 16.dp, 16.dp, 4.dp)
    }

    // Passed with a null indication so taps toggle the actions without a ripple effect.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 2.dp),
        contentAlignment = alignment
    ) {
        // Caps the bubble at 320dp wide. clip comes before background and clickable, so both the
        // fill and the touch area follow the rounded shape. animateContentSize is last, so growth
        // from streamed text or the action row animates rather than jumps.
        Column(
            modifier = Modifier
                .widthIn(max = 320.dp)
                .clip(shape)
                .background(backgroundColor)
                // Tapping the bubble shows or hides its actions
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { showActions = !showActions }
                )
                // Animated content size
                .animateContentSize(),
            horizontalAlignment = Alignment.Start
        ) {
            // User messages get no header row and start directly with images or text.
            if (!isUser) {
                // Header: a small role badge, the role and the model
                Row(
                    modifier = Modifier
                        .padding(start = 10.dp, top = 6.dp, end = 10.dp, bottom = 2.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Small badge
                    val badgeColor = when (message.role) {
                        MessageRole.ASSISTANT -> terminalGreen
                        MessageRole.SYSTEM -> terminalPurple
                        else -> terminalPurple
                    }
                    // SYSTEM and any other non-assistant role get the same purple badge and the
                    // "System" label; only ASSISTANT gets green.
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(badgeColor)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = when (message.role) {
                            MessageRole.ASSISTANT -> "Sigma"
                            MessageRole.SYSTEM -> "System"
                            else -> "System"
                        },
                        color = terminalText.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.labelSmall
                    )
                    // Model name badge
                    val model = message.model
                    if (model != null) {
                        Spacer(modifier = Modifier.width(6.dp))
                        // Shows only the part after the last slash, e.g. "vendor/model-7b" becomes
                        // "model-7b"; a name without a slash is shown whole. The text is limited
                        // to one line within 180dp and ends with an ellipsis when longer.
                        val displayName = model.substringAfterLast("/")
                        Text(
                            text = displayName,
                            color = terminalText.copy(alpha = 0.35f),
                            style = MaterialTheme.typography.labelSmall,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier.widthIn(max = 180.dp)
                        )
                    }
                }
            }

            // Images
            val validUris = remember(message.imageUris) {
                message.imageUris
                    .filter { !it.isNullOrBlank() && (it.startsWith("http") || it.startsWith("content://") || it.startsWith("file://")) }
            }
            if (validUris.isNotEmpty()) {
                validUris.forEach { uri ->
                    Log.d(TAG, "Rendering image: $uri")
                    // Each image loads asynchronously and is scaled to fit within 160dp of height,
                    // with rounded corners and the same 10dp side padding as the text.
                    AsyncImage(
                        model = uri,
                        contentDescription = "Attached image",
                        modifier = Modifier
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                            .heightIn(max = 160.dp)
                            .clip(RoundedCornerShape(6.dp)),
                        contentScale = ContentScale.Fit
                    )
                }
            }

            // Markdown content
            val trimmedContent = remember(message.content) {
                // Content that is empty or only whitespace becomes blank and skips the text block
                // below.
                message.content.trim()
            }
            // Only non-blank content is rendered, so an image-only or still-empty streaming
            // message shows no text block. User text gets 6dp of vertical padding and other roles
            // 4dp, placed below their header row.
            if (trimmedContent.isNotBlank()) {
                Log.d(TAG, "Rendering text: '${trimmedContent.take(50)}'")
                MarkdownMessage(
                    content = trimmedContent,
                    modifier = Modifier.padding(
                        horizontal = 10.dp,
                        vertical = if (isUser) 6.dp else 4.dp
                    )
                )
            }

            // Streaming indicator dot
            if (message.isStreaming) {
                // A static dot shown while isStreaming is true. It vanishes on the first
                // composition after the flag turns false, and animateContentSize smooths the
                // shrink.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(terminalGreen)
                )
            }

            // Message actions: icon buttons with enter/exit animation
            AnimatedVisibility(
                visible = showActions,
                modifier = Modifier.align(Alignment.End),
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                // The action row is aligned to the end of the bubble, even though the column
                // aligns its other children to the start. It fades and expands in when showActions
                // turns true.
                val iconTint = terminalText.copy(alpha = 0.60f)
                // Every button calls its callback and then sets showActions to false, so the row
                // closes after one action. Copy writes the untrimmed content to the system
                // clipboard itself before calling onCopy, so onCopy is only a notification.
                Row(
                    modifier = Modifier
                        .padding(start = 4.dp, top = 2.dp, end = 4.dp, bottom = 4.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Copy
                    IconButton(
                        onClick = {
                            clipboardManager.setText(AnnotatedString(message.content))
                            onCopy(message.content)
                            showActions = false
                        },
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.ContentCopy,
                            contentDescription = "Copy",
                            modifier = Modifier.size(14.dp),
                            tint = iconTint
                        )
                    }

                    // Edit (user messages only)
                    if (isUser) {
                        // Edit appears only for user messages and hands back the content, not the
                        // id.
                        IconButton(
                            onClick = {
                                onEdit(message.content)
                                showActions = false
                            },
                            modifier = Modifier.size(28.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = "Edit",
                                modifier = Modifier.size(14.dp),
                                tint = iconTint
                            )
                        }
                    }

                    // Retry (assistant messages)
                    if (isAssistant) {
                        // Retry appears only for assistant messages, so SYSTEM and other roles end
                        // up with just copy and delete.
                        IconButton(
                            onClick = {
                                onRetry(message.id)
                                showActions = false
                            },
                            modifier = Modifier.size(28.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = "Retry",
                                modifier = Modifier.size(14.dp),
                                tint = iconTint
                            )
                        }
                    }

                    // Delete
                    IconButton(
                        onClick = {
                            onDelete(message.id)
                            showActions = false
                        },
                        modifier = Modifier.size(28.dp)
                    ) {
                        // Delete appears for every role and passes the id. The row closes right
                        // after onDelete returns, but the bubble itself disappears only if the
                        // caller removes the message from what it renders.
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete",
                            modifier = Modifier.size(14.dp),
                            tint = iconTint
                        )
                    }
                }
            }
        }
    }
}
