/*
 * Robolectric UI tests of the API Keys screen, reached from Settings. The first test fills and
 * saves all four cards and reads the values back from secureStorage(). It also checks that none of
 * them appears as plain text in the stored preferences, then removes each one. The second test
 * saves only the first key and checks that a local server receives it as the bearer token. The
 * key-store rule has order 0, so it wraps the activity rule and is in place when MainActivity
 * launches.
 */
package com.altevel.agent

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.altevel.testing.FakeKeyStoreRule
import com.altevel.testing.StandInLlmServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiKeysTest {
    @get:Rule(order = 0) val keyStore = FakeKeyStoreRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The order matches the cards on screen and the reads in the first test: two keys, then two
     * base URLs.
     */
    private val values = listOf("sk-or-secret", "gm-secret", "http://127.0.0.1:11434", "http://127.0.0.1:8000/v1")

    private fun openApiKeys() {
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("API Keys").performScrollTo().performClick()
    }

    /** Fills each card's field (OpenRouter, Gemini, Ollama, custom) and taps its Save. */
    private fun saveAll(values: List<String>) = values.forEachIndexed { i, value ->
        rule.onAllNodes(hasSetTextAction())[i].performScrollTo().performTextReplacement(value)
        // The i-th Save is paired with the i-th text field by index. This only holds while each
        // card has exactly one field and one Save, in the same order.
        rule.onAllNodesWithText("Save")[i].performScrollTo().performClick()
    }

    @Test
    fun keysAndUrlsAreStoredEncryptedAndRemoved() {
        openApiKeys()
        saveAll(values)
        val storage = secureStorage()
        assertEquals(values, listOf(storage.getApiKey("openrouter"), storage.getApiKey("gemini"), storage.getBaseUrl("ollama"), storage.getBaseUrl("custom")))
        // Turns the whole preferences map into one string, so a plain value is caught wherever it
        // sits, in a key or in a value.
        val raw = rule.activity.getSharedPreferences("sigmacode_secure_prefs", Context.MODE_PRIVATE).all.toString()
        values.forEach { assertFalse(it, raw.contains(it)) }

        // Taps the Remove at index 0, 1, 2 and 3 in turn, then checks that every key and URL now
        // reads null.
        repeat(4) { rule.onAllNodesWithText("Remove")[it].performScrollTo().performClick() }
        val after = secureStorage()
        assertNull(after.getApiKey("openrouter"))
        assertNull(after.getApiKey("gemini"))
        assertNull(after.getBaseUrl("ollama"))
        assertNull(after.getBaseUrl("custom"))
    }

    @Test
    fun theSavedOpenRouterKeyIsTheBearerToken() {
        StandInLlmServer(openRouterKey = "sk-or-secret").start().use { server ->
            secureStorage().storeBaseUrl("openrouter", server.baseUrl)
            openApiKeys()
            saveAll(values.take(1))
            // The first Back leaves API Keys for Settings, and the second leaves Settings for the
            // chat.
            rule.onNodeWithContentDescription("Back").performClick()
            rule.onNodeWithContentDescription("Back").performClick()
            rule.sendChat("hello")
            rule.waitForText("received: hello")
            assertEquals("Bearer sk-or-secret", server.takeRequest().getHeader("Authorization"))
        }
    }
}
