/*
 * UI tests of the drawer, the actions on a message and image attachment, run against a local
 * server. The file also holds extension helpers on ActivityRule that ChatDataTest uses.
 * chatInTwoConversations leaves two conversations: alpha, and a second one titled New Chat that
 * holds bravo. pickImages and answerPicker answer the app's picker through Robolectric's shadow of
 * the activity, and storedChats reads the database through its own Room instance. Drawer order is
 * checked by comparing each header's and row's top edge in root coordinates.
 */
package com.altevel.agent

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.altevel.storage.AppDatabase
import com.altevel.testing.FakeKeyStoreRule
import com.altevel.testing.StandInLlmServer
import java.io.File
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The drawer, the message actions and picked images, on conversations made by chatting. */
@RunWith(RobolectricTestRunner::class)
class ConversationsTest {
    @get:Rule(order = 0) val keyStore = FakeKeyStoreRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val server = StandInLlmServer().start()

    @Before fun pointAtServer() = secureStorage().storeBaseUrl("openrouter", server.baseUrl)
    @After fun stopServer() = server.close()

    /**
     * Top edge, in root pixels, of the one node with this text; a smaller value is higher on
     * screen. fetchSemanticsNode fails when no node or several nodes match.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun pinUnpinAndRenameInTheDrawer() {
        rule.chatInTwoConversations()
        rule.openDrawer()
        // Unpinned, alpha sits in the CHATS section, below its header.
        assertTrue(top("CHATS") < top("alpha"))
        rule.onNode(hasContentDescription("Pin") and hasAnyAncestor(hasText("alpha"))).performClick()
        rule.waitForText("PINNED")
        // Pinning moves alpha into a PINNED section placed above CHATS.
        assertTrue(top("PINNED") < top("alpha") && top("alpha") < top("CHATS"))
        rule.onNodeWithContentDescription("Unpin").performClick()
        // The PINNED header goes away once no conversation is pinned.
        rule.waitUntil { rule.onAllNodesWithText("PINNED").fetchSemanticsNodes().isEmpty() }
        assertTrue(top("CHATS") < top("alpha"))

        rule.onNode(hasContentDescription("Rename") and hasAnyAncestor(hasText("New Chat"))).performClick()
        // The rename field is found because it starts out holding the current title.
        rule.onNode(hasSetTextAction() and hasText("New Chat")).performTextReplacement("Bravo plans")
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitForText("Bravo plans")
        // The drawer row and the top bar of the open conversation
        rule.onAllNodesWithText("Bravo plans").assertCountEquals(2)
        rule.onNodeWithText("New Chat").assertDoesNotExist()
    }

    @Test
    fun aRowOpensItsChatAndDeletingTheOpenOneEmptiesTheScreen() {
        rule.chatInTwoConversations()
        rule.openDrawer()
        rule.onNodeWithText("alpha").performClick()
        rule.waitForText("received: alpha")
        rule.onNodeWithText("CHATS").assertDoesNotExist()
        // Opening alpha shows only alpha's messages, so no text containing bravo's reply may
        // remain.
        rule.onNodeWithText("received: bravo", substring = true).assertDoesNotExist()

        rule.openDrawer()
        rule.onNode(hasContentDescription("Delete") and hasAnyAncestor(hasText("alpha"))).performClick()
        // Waits until no node contains alpha, which covers the drawer row and the messages on
        // screen.
        rule.waitUntil { rule.onAllNodesWithText("alpha", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.waitForText("No conversation selected")
        // The other conversation is still listed under its own title.
        rule.onNodeWithText("New Chat").assertExists()
        // A tap beside the drawer closes it
        rule.onRoot().performTouchInput { click(Offset(width - 5f, height / 2f)) }
        rule.onNodeWithText("CHATS").assertDoesNotExist()
    }

    @Test
    fun retryAsksAgainAndDeleteRemovesAMessage() {
        // Counts nodes that contain the reply. The retry adds a second reply node rather than
        // replacing the first.
        val replies = { rule.onAllNodesWithText("received: alpha", substring = true).fetchSemanticsNodes().size }
        rule.sendChat("alpha")
        rule.waitForText("received: alpha")
        // Requests served so far; the retry must add exactly one.
        val requests = server.requestCount
        // Tapping a message shows its actions, Retry and Delete among them.
        rule.onNodeWithText("received: alpha", substring = true).performClick()
        rule.onNodeWithContentDescription("Retry").performClick()
        rule.waitUntil(15_000) { replies() == 2 }
        assertEquals(requests + 1, server.requestCount)

        // Deletes through the second reply node, and the count must fall back to one.
        rule.onAllNodesWithText("received: alpha", substring = true)[1].performClick()
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.waitUntil { replies() == 1 }
    }

    @Test
    fun pickedImagesArePreviewedSentAndStored() {
        val uris = listOf(pngUri("a.png"), pngUri("b.png"))
        rule.pickImages(uris)
        rule.onAllNodesWithContentDescription("Selected image").assertCountEquals(2)
        rule.sendChat("look")
        rule.waitForText("received: look")
        rule.onAllNodesWithContentDescription("Attached image", useUnmergedTree = true).assertCountEquals(2)
        // Only the user message carries the images, stored as the picked URIs joined with commas
        // in the order they were picked.
        assertEquals(uris.joinToString(","), storedChats().second.single { it.role == "USER" }.imageUris)
    }
}

// Shared with ChatDataTest.

typealias ActivityRule = AndroidComposeTestRule<*, out ComponentActivity>

/** Chats "alpha" (with [images]), then "bravo" in a second conversation made by "New chat", left open. */
fun ActivityRule.chatInTwoConversations(images: List<Uri> = emptyList()) {
    // Images are picked before the first send, so they are attached to alpha.
    if (images.isNotEmpty()) pickImages(images)
    sendChat("alpha")
    waitForText("received: alpha")
    // The new conversation is given the title New Chat, which the wait looks for before bravo is
    // sent.
    onNodeWithContentDescription("New chat").performClick()
    waitForText("New Chat")
    sendChat("bravo")
    waitForText("received: bravo")
}

/**
 * Opens the drawer with the top-bar button described as Conversations.
 */
fun ActivityRule.openDrawer() = onNodeWithContentDescription("Conversations").performClick()

/** Taps the image button (the input row's one button without a description) and picks [uris]. */
fun ActivityRule.pickImages(uris: List<Uri>) {
    // Finds the clickable node beside Send that is not a text field and has neither a description
    // nor text. onNode fails if more than one node matches.
    onNode(hasClickAction() and !hasSetTextAction() and hasAnySibling(hasContentDescription("Send")) and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
    // ClipData needs its first item when it is built, so uris must not be empty; an empty list
    // fails on uris[0]. The rest are added in order.
    val clip = ClipData("images", arrayOf("image/png"), ClipData.Item(uris[0]))
    uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
    // All the picked items travel in clipData; the intent's data stays unset.
    answerPicker(Intent().apply { clipData = clip })
}

/** Answers the activity the app just started for a result. */
fun ActivityRule.answerPicker(data: Intent) = shadowOf(activity).run {
    // Takes the pending started-for-result intent from the shadow. Each call uses one up, so a
    // second answer with no new start fails with this message.
    val started = nextStartedActivityForResult ?: error("no activity was started for a result")
    // Delivers RESULT_OK with data to the activity's callback for the intent it started.
    receiveResult(started.intent, Activity.RESULT_OK, data)
}

/** A 1×1 PNG in the app's cache dir. */
fun pngUri(name: String): Uri = Uri.fromFile(File(context().cacheDir, name).apply {
    // Writes fixed PNG bytes, decoded from base64, into the cache-dir file, overwriting any file
    // of the same name.
    writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
})

/** Stored conversations and messages, read through a second Room instance on the app's database. */
fun storedChats() = Room.databaseBuilder(context(), AppDatabase::class.java, "sigmacode.db").build().let { db ->
    try { runBlocking { db.conversationDao().getAllSync() to db.messageDao().getAllSync() } } finally { db.close() }
}

/**
 * The application context, whose cache dir and database file the app also uses, so these helpers
 * work without an activity.
 */
private fun context() = ApplicationProvider.getApplicationContext<Context>()
