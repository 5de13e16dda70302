/*
 * Each test points openrouter at a fresh local server, chats through the UI and then drives
 * Settings. It answers the app's document pickers with files in the cache dir. The first test
 * snapshots the database with storedChats, then exports, clears and imports. It requires the same
 * rows back, pin flag and image URIs included, and the images shown again. The second test imports
 * two bad files and requires the rows to be unchanged after each failed import.
 */
package com.altevel.agent

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.altevel.testing.FakeKeyStoreRule
import com.altevel.testing.StandInLlmServer
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings' chat data section: export, clear and import, with the document pickers answered. */
@RunWith(RobolectricTestRunner::class)
class ChatDataTest {
    @get:Rule(order = 0) val keyStore = FakeKeyStoreRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val server = StandInLlmServer().start()

    @Before fun pointAtServer() = secureStorage().storeBaseUrl("openrouter", server.baseUrl)
    @After fun stopServer() = server.close()

    private fun tapInSettings(text: String, answer: File? = null) {
        rule.onNodeWithText(text).performScrollTo().performClick()
        // The click must come first: answerPicker answers the activity the app has just started
        // for a result, and fails if none was started.
        answer?.let { rule.answerPicker(Intent().setData(Uri.fromFile(it))) }
    }

    @Test
    fun exportClearAndImportBringBackTheSameChats() {
        val images = listOf(pngUri("a.png"), pngUri("b.png"))
        rule.chatInTwoConversations(images)
        rule.openDrawer()
        // Pins alpha so the snapshot holds one pinned and one unpinned conversation.
        rule.onNode(hasContentDescription("Pin") and hasAnyAncestor(hasText("alpha"))).performClick()
        rule.waitForText("PINNED")
        // Opens alpha, whose reply and two images the end of the test expects to see again after
        // the round trip.
        rule.onNodeWithText("alpha").performClick()
        rule.waitForText("received: alpha")
        val before = storedChats()
        assertEquals(setOf("alpha" to true, "New Chat" to false), before.first.map { it.title to it.isPinned }.toSet())
        // Messages are sorted by timestamp, so the first is alpha's user message, the one that
        // carried both images.
        assertEquals(images.joinToString(","), before.second.first().imageUris)

        val file = File(rule.activity.cacheDir, "sigma_chats.json")
        rule.onNodeWithContentDescription("Settings").performClick()
        tapInSettings("Export Chats", file)
        rule.waitForText("Exported successfully")
        // One entry per conversation: alpha, and the New Chat that holds bravo.
        assertEquals(2, JSONObject(file.readText()).getJSONArray("conversations").length())

        tapInSettings("Hapus semua chat")
        // waitForIdle lets the view model's main-thread work run between the reads
        rule.waitUntil(15_000) { rule.waitForIdle(); storedChats().let { it.first.isEmpty() && it.second.isEmpty() } }

        tapInSettings("Import Chats", file)
        rule.waitForText("Imported successfully")
        // Data-class equality: the imported rows must match the snapshot field for field, ids and
        // timestamps included, in the same order.
        assertEquals(before, storedChats())

        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("received: alpha")
        // useUnmergedTree finds image descriptions that merging into a parent node would hide.
        rule.onAllNodesWithContentDescription("Attached image", useUnmergedTree = true).assertCountEquals(2)
    }

    @Test
    fun aMalformedFileImportsNothingAndKeepsTheChats() {
        rule.sendChat("alpha")
        rule.waitForText("received: alpha")
        val before = storedChats()
        // One user message and its reply.
        assertEquals(2, before.second.size)
        val conv = """{"id": "c1", "title": "t", "createdAt": 1, "updatedAt": 1, "isPinned": false}"""
        // Broken JSON, then a later record that lacks its keys
        listOf("""{"conversations": [""", """{"conversations": [$conv, {"id": "c2"}], "messages": []}""").forEachIndexed { i, text ->
            val file = File(rule.activity.cacheDir, "bad$i.json").apply { writeText(text) }
            // Each file is imported from a new visit to Settings, and Back returns to the chat
            // before the next file.
            rule.onNodeWithContentDescription("Settings").performClick()
            tapInSettings("Import Chats", file)
            rule.waitForText("Import failed")
            assertEquals(before, storedChats())
            rule.onNodeWithContentDescription("Back").performClick()
        }
    }
}
