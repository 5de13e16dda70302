/*
 * Jetpack Compose chat screen that reads its conversation list, message list, loading flag,
 * current conversation and model name as state flows from ChatViewModel. User actions go back as
 * view model calls. ChatScreen draws a top bar, a scrolling message list, a strip of picked images
 * and a message input row. It keeps the drawer flag, the draft text and the picked image URIs as
 * local state, and it clears the draft and the images once it hands them to sendMessage. The
 * conversation drawer splits conversations into pinned and unpinned sections. Each row is a
 * ConversationItem, which switches between showing its title and an inline rename field backed by
 * its own draft.
 */
package com.altevel.agent.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.altevel.agent.navigation.Screen
import com.altevel.agent.viewmodel.ChatViewModel
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalBorder
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalSurface
import com.altevel.core.theme.terminalText
import kotlinx.coroutines.launch

/**
 * The view model defaults to the Hilt-provided instance. Because viewModel comes first and has a
 * default, callers must pass navController by name or pass both arguments. navController is only
 * used to open the settings route.
 */
@Composable
fun ChatScreen(
    viewModel: ChatViewModel = hiltViewModel(),
    navController: NavHostController
) {
    // collectAsState subscribes to each flow while the screen is composed. Every new emission
    // recomposes the parts that read the value.
    val conversations by viewModel.conversations.collectAsState()
    val messages by viewModel.messages.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val currentConvo by viewModel.currentConversation.collectAsState()
    val selectedModel by viewModel.selectedModel.collectAsState()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // These use remember rather than rememberSaveable, so the drawer flag, the draft and the
    // picked images reset whenever this composition is recreated, for example on a configuration
    // change.
    var showDrawer by remember { mutableStateOf(false) }
    var inputText by remember { mutableStateOf("") }
    var selectedImages by remember { mutableStateOf<List<String>>(emptyList()) }

    // GetMultipleContents returns a list of content URIs, and an empty list when the picker is
    // cancelled. The callback replaces the selection rather than appending to it, so cancelling
    // clears any images already picked.
    val imagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        selectedImages = uris.map { it.toString() }
    }

    // Keyed on the message count, so this reruns only when messages are added or removed, not when
    // one changes in place. With 5 messages it scrolls to index 4. The typing indicator item after
    // them is not targeted.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) scope.launch { listState.animateScrollToItem(messages.size - 1) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Falls back to a fixed label while no conversation is loaded.
                        Text(currentConvo?.title ?: "New chat", color = terminalText,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The model name string is shown under the title as a subtitle.
                        Text(selectedModel, style = MaterialTheme.typography.labelSmall, color = terminalGreen)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { showDrawer = true }) {
                        Icon(Icons.Default.Menu, contentDescription = "Conversations", tint = terminalText)
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.createNewConversation() }, enabled = !isLoading) {
                        Icon(Icons.Default.Add, contentDescription = "New chat", tint = terminalText)
                    }
                    IconButton(onClick = { navController.navigate(Screen.Settings.route) }) {
                        Icon(Icons.Default.Settings, contentDescription = "Settings", tint = terminalText)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = terminalBackground)
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).background(terminalBackground)) {
            // weight(1f) gives the list all height left after the preview strip and input row,
            // which keeps the input pinned to the bottom.
            LazyColumn(modifier = Modifier.weight(1f), state = listState, contentPadding = PaddingValues(8.dp)) {
                // Whatever string MessageBubble passes to onEdit replaces the current draft.
                items(messages) { message -> MessageBubble(message, onEdit = { inputText = it }) }
                // The indicator is an extra trailing item, so it is not counted in messages.size
                // or in the scroll target above.
                if (isLoading) item { TypingIndicator() }
            }
            // Shown only when there are no messages and no conversation; a loaded conversation
            // with no messages shows just the empty list. Both this box and the list have
            // weight(1f), so they split the free height equally.
            if (messages.isEmpty() && currentConvo == null) {
                EmptyChatPlaceholder(onNewChat = { viewModel.createNewConversation() })
            }
            // Image preview row
            if (selectedImages.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each URI string is used directly as the image model. The list minus operator
                    // removes only the first matching element, so a URI that appears twice needs
                    // two taps to remove.
                    selectedImages.forEach { uri ->
                        Box(modifier = Modifier.size(48.dp)) {
                            // Crop scales the image to fill the 48dp square and cuts off the
                            // overflow, instead of letterboxing it.
                            coil.compose.AsyncImage(
                                model = uri,
                                contentDescription = "Selected image",
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(8.dp)),
                                contentScale = androidx.compose.ui.layout.ContentScale.Crop
                            )
                            // Remove button
                            IconButton(
                                onClick = { selectedImages = selectedImages - uri },
                                modifier = Modifier
                                    .size(16.dp)
                                    .align(Alignment.TopEnd)
                            ) { Icon(Icons.Default.Close, null, Modifier.size(10.dp), terminalText) }
                        }
                    }
                }
            }
            // Input
            Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
                // The row grows with the text field up to 120dp. Past that, the field's five-line
                // limit and this cap keep the input from pushing the list off screen.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF0A0E12), RoundedCornerShape(24.dp))
                        .padding(start = 12.dp, end = 6.dp, top = 4.dp, bottom = 4.dp)
                        .heightIn(min = 40.dp, max = 120.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Image picker button
                    IconButton(onClick = { imagePicker.launch("image/*") }, modifier = Modifier.size(32.dp)) {
                        // The picker is launched with an image MIME filter, so only image content
                        // is offered.
                        Icon(Icons.Default.Image, null, Modifier.size(18.dp), terminalText.copy(alpha = 0.6f))
                    }
                    // BasicTextField has no built-in placeholder or styling. The decorationBox
                    // below supplies the hint text around the editable area.
                    BasicTextField(
                        value = inputText, onValueChange = { inputText = it },
                        modifier = Modifier.weight(1f).padding(horizontal = 4.dp),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(color = terminalText),
                        singleLine = false, maxLines = 5,
                        cursorBrush = SolidColor(terminalGreen),
                        decorationBox = { inner ->
                            Box {
                                // The hint disappears as soon as the draft holds any character,
                                // including whitespace, even though blank text alone cannot be
                                // sent.
                                if (inputText.isEmpty()) {
                                    Text("Message", color = terminalText.copy(alpha = 0.4f),
                                        style = MaterialTheme.typography.bodyLarge)
                                }
                                // inner() draws the actual editable text. The decoration box must
                                // call it, or the field would show nothing.
                                inner()
                            }
                        }
                    )
                    // Sending needs non-blank text or at least one image, and no reply in
                    // progress. For example, "  " with no images gives false, "" with one image
                    // gives true, and anything while loading gives false.
                    val sendEnabled = (inputText.isNotBlank() || selectedImages.isNotEmpty()) && !isLoading
                    // The raw draft is sent untrimmed, and both the draft and the images are
                    // cleared right after the call, whatever sendMessage then does. The background
                    // test ignores isLoading, so the button stays green but disabled while a reply
                    // is loading.
                    IconButton(
                        onClick = {
                            viewModel.sendMessage(inputText, selectedImages)
                            inputText = ""
                            selectedImages = emptyList()
                        },
                        modifier = Modifier.size(32.dp)
                            .background(if (inputText.isBlank() && selectedImages.isEmpty()) Color.Transparent else terminalGreen, CircleShape),
                        enabled = sendEnabled
                    ) {
                        // The tint uses the same content-only test as the background, so the icon
                        // keeps its enabled colour during loading.
                        Icon(
                            Icons.Default.Send, contentDescription = "Send", modifier = Modifier.size(16.dp),
                            tint = if (inputText.isBlank() && selectedImages.isEmpty()) terminalText.copy(alpha = 0.3f) else terminalBackground
                        )
                    }
                }
            }
        }
    }

    // Drawn over the scaffold only while the flag is set. Only a selection or a tap on the scrim
    // beside the drawer closes it, so pinning, deleting and renaming leave the drawer open.
    if (showDrawer) {
        // The scrim is composed before the drawer, so the drawer draws on top of it. Taps on the
        // scrim area outside the drawer reach the scrim's clickable.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).clickable { showDrawer = false })
        // The current conversation id is passed only to highlight its row, and it is null when
        // none is loaded. Every action is forwarded to the view model.
        ConversationDrawer(conversations, currentConvo?.id,
            onSelect = { viewModel.loadConversation(it) },
            onPin = { id, pinned -> viewModel.pinConversation(id, pinned) },
            onDelete = { viewModel.deleteConversation(it) },
            onRename = { id, t -> viewModel.renameConversation(id, t) },
            onDismiss = { showDrawer = false }
        )
    }
}

/**
 * Shows a static green dot and a label, with no animation; it is visible only while isLoading is
 * true.
 */
@Composable
private fun TypingIndicator() {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(terminalGreen))
        Spacer(Modifier.width(8.dp))
        Text("Thinking...", color = terminalText.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall)
    }
}

// ── Empty Chat Placeholder ───────────────────────────────────────────────────

@Composable
private fun ColumnScope.EmptyChatPlaceholder(onNewChat: () -> Unit) {
    // Weighted like the message list, so the input row below keeps its place on screen
    Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Default.Chat, null, Modifier.size(64.dp), tint = terminalText.copy(alpha = 0.3f))
            Spacer(Modifier.height(16.dp))
            Text("No conversation selected", color = terminalText.copy(alpha = 0.5f))
            Spacer(Modifier.height(8.dp))
            // Calls the same view model method as the top bar's new chat action.
            Button(onClick = onNewChat) { Text("Start new chat") }
        }
    }
}

// ── Conversation Drawer ──────────────────────────────────────────────────────

@Composable
private fun ConversationDrawer(
    conversations: List<com.altevel.core.model.Conversation>,
    currentId: String?,
    onSelect: (String) -> Unit,
    onPin: (String, Boolean) -> Unit,
    onDelete: (String) -> Unit,
    onRename: (String, String) -> Unit,
    onDismiss: () -> Unit
) {
    // Each filter keeps the incoming order, and every conversation lands in exactly one of the two
    // lists, depending on its isPinned flag.
    val pinned = conversations.filter { it.isPinned }
    val unpinned = conversations.filter { !it.isPinned }

    // The sheet is used on its own rather than inside a navigation drawer, so there is no slide
    // animation or swipe gesture. Whether it is visible depends only on the caller's flag.
    ModalDrawerSheet(
        modifier = Modifier.width(300.dp),
        drawerContainerColor = terminalBackground
    ) {
        Text("Conversations", Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
        Divider(color = terminalBorder)
        LazyColumn {
            // A section header is emitted only when its section has at least one conversation.
            if (pinned.isNotEmpty()) {
                item {
                    Text("PINNED", Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.labelSmall, color = terminalGreen)
                }
                // Pinned and unpinned rows share one LazyColumn, so conversation ids must be
                // unique across both lists; a repeated key makes LazyColumn throw. The unkeyed
                // headers do not clash with them.
                items(pinned, key = { it.id }) { convo ->
                    ConversationItem(convo, convo.id == currentId,
                        onClick = { onSelect(convo.id); onDismiss() },
                        onPin = { onPin(convo.id, false) },
                        onDelete = { onDelete(convo.id) },
                        onRename = { newTitle -> onRename(convo.id, newTitle) })
                }
            }
            if (unpinned.isNotEmpty()) {
                item {
                    Text("CHATS", Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.labelSmall, color = terminalText.copy(alpha = 0.6f))
                }
                // Same row wiring as the pinned section, except the pin button passes true so it
                // pins the conversation.
                items(unpinned, key = { it.id }) { convo ->
                    ConversationItem(convo, convo.id == currentId,
                        onClick = { onSelect(convo.id); onDismiss() },
                        onPin = { onPin(convo.id, true) },
                        onDelete = { onDelete(convo.id) },
                        onRename = { newTitle -> onRename(convo.id, newTitle) })
                }
            }
        }
    }
}

/**
 * Public, unlike the other helpers in this file. The caller binds each callback to one
 * conversation, so onPin carries no argument and the caller decides whether it pins or unpins.
 */
@Composable
fun ConversationItem(
    conv: com.altevel.core.model.Conversation,
    isSelected: Boolean,
    onClick: () -> Unit,
    onPin: () -> Unit,
    onDelete: () -> Unit,
    onRename: (String) -> Unit
) {
    // Keyed on the id, so the draft and the edit flag reset when this slot shows a different
    // conversation. Rename and Cancel copy the current title into the draft.
    val isEditing = remember(conv.id) { mutableStateOf(false) }
    val editText = remember(conv.id) { mutableStateOf(conv.title) }
    val focusManager = androidx.compose.ui.platform.LocalFocusManager.current
    // Unlike the edit state above, the focus requester and the focus flag are not keyed on the
    // conversation id.
    val focusRequester = remember { androidx.compose.ui.focus.FocusRequester() }
    val hasFocus = remember { mutableStateOf(false) }
    
    // The row is clickable only in display mode, so taps inside the rename field do not select the
    // conversation.
    Row(
        Modifier.fillMaxWidth()
            .background(if (isSelected) terminalSurface else Color.Transparent)
            .then(if (!isEditing.value) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A pin icon marks pinned conversations and a chat bubble marks the rest.
        Icon(
            if (conv.isPinned) Icons.Default.PushPin else Icons.Default.ChatBubble,
            null, Modifier.size(18.dp), tint = terminalText.copy(alpha = 0.6f)
        )
        Spacer(Modifier.width(10.dp))
        
        // The focus request below is a LaunchedEffect inside this branch. It runs each time
        // editing starts, because the branch re-enters composition and the effect starts again.
        if (isEditing.value) {
            // Edit mode: show text field
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .background(
                        if (hasFocus.value) Color(0xFF1A1F26) else terminalBackground,
                        RoundedCornerShape(6.dp)
                    )
                    .border(
                        width = if (hasFocus.value) 2.dp else 1.dp,
                        color = if (hasFocus.value) terminalGreen else terminalBorder,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // onFocusChanged feeds hasFocus, which switches the surrounding box to the lighter
                // fill and the 2dp green border while the field is focused.
                BasicTextField(
                    value = editText.value,
                    onValueChange = { editText.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onFocusChanged { hasFocus.value = it.isFocused },
                    textStyle = MaterialTheme.typography.bodyMedium.copy(
                        color = terminalText,
                        fontSize = 14.sp
                    ),
                    singleLine = true,
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                        imeAction = androidx.compose.ui.text.input.ImeAction.Done
                    ),
                    keyboardActions = androidx.compose.foundation.text.KeyboardActions(
                        onDone = {
                            if (editText.value.isNotBlank()) {
                                // Blank drafts are dropped without calling onRename, but editing
                                // still ends. A draft of "  Notes " is sent as "Notes".
                                onRename(editText.value.trim())
                            }
                            isEditing.value = false
                            focusManager.clearFocus()
                        }
                    ),
                    cursorBrush = SolidColor(terminalGreen)
                )
            }
            // Auto-focus on edit start
            LaunchedEffect(Unit) { focusRequester.requestFocus() }
            // Save button
            IconButton(
                onClick = {
                    if (editText.value.isNotBlank()) onRename(editText.value.trim())
                    isEditing.value = false
                    focusManager.clearFocus()
                },
                modifier = Modifier.size(26.dp)
            ) {
                // Save follows the same steps as the keyboard Done action: rename if the draft is
                // not blank, leave edit mode, and clear focus.
                Icon(Icons.Default.Check, contentDescription = "Save",
                    modifier = Modifier.size(14.dp), tint = terminalGreen)
            }
            // Cancel button
            IconButton(
                onClick = {
                    editText.value = conv.title
                    isEditing.value = false
                    focusManager.clearFocus()
                },
                modifier = Modifier.size(26.dp)
            ) {
                // Cancel resets the draft to the current title, so discarded edits do not reappear
                // the next time Rename is pressed.
                Icon(Icons.Default.Close, contentDescription = "Cancel",
                    modifier = Modifier.size(14.dp), tint = terminalText.copy(alpha = 0.5f))
            }
        } else {
            // Display mode: show title text
            Text(
                conv.title, Modifier.weight(1f), color = terminalText,
                overflow = TextOverflow.Ellipsis, maxLines = 1
            )
            // Edit button
            IconButton(onClick = { editText.value = conv.title; isEditing.value = true }, modifier = Modifier.size(26.dp)) {
                // Entering edit mode first copies the current title into the draft, so the field
                // starts from the latest title rather than an earlier draft.
                Icon(Icons.Default.Edit, contentDescription = "Rename",
                    modifier = Modifier.size(14.dp), tint = terminalText.copy(alpha = 0.5f))
            }
            // Pin button
            IconButton(onClick = onPin, modifier = Modifier.size(26.dp)) {
                // The same pin icon is used in both states. The description and the green tint
                // show the current state, and the toggled value is already bound by the drawer.
                Icon(
                    Icons.Default.PushPin,
                    contentDescription = if (conv.isPinned) "Unpin" else "Pin",
                    modifier = Modifier.size(14.dp),
                    tint = if (conv.isPinned) terminalGreen else terminalText.copy(alpha = 0.25f)
                )
            }
            // Delete button
            IconButton(onClick = onDelete, modifier = Modifier.size(28.dp)) {
                // Delete calls the callback straight away; this row has no confirmation step.
                Icon(Icons.Default.Delete, contentDescription = "Delete",
                    modifier = Modifier.size(14.dp), tint = terminalText.copy(alpha = 0.35f))
            }
        }
    }
}
