package com.altevel.agent

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.altevel.storage.repository.SecureStorage

/** A SecureStorage over the same encrypted preferences as the app's own. */
fun secureStorage() = SecureStorage(ApplicationProvider.getApplicationContext())

/** Waits until a node whose text contains [text] exists. */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
}

/** Types [text] into the chat input and taps Send. */
fun ComposeTestRule.sendChat(text: String) {
    onNode(hasSetTextAction()).performTextInput(text)
    (this as SemanticsNodeInteractionsProvider).onNodeWithContentDescription("Send").performClick()
}
