/*
 * Uses an empty compose rule and launches MainActivity itself with ActivityScenario, so storage
 * can be filled before the app starts. launch stores a key or base URL for all four providers,
 * every one pointing at the same local server. It can also store an active provider and the model
 * test-model. Each test sends a message and checks the reply text and the path, header or query
 * the server saw.
 */
package com.altevel.agent

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.altevel.storage.AppDatabase
import com.altevel.storage.entity.SettingsEntity
import com.altevel.testing.FakeKeyStoreRule
import com.altevel.testing.StandInLlmServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Chat through each provider against the stand-in server. The active provider and model are the
 * stored choices that ChatViewModel reads when it starts, so they are stored before the launch.
 */
@RunWith(RobolectricTestRunner::class)
class ChatProvidersTest {
    @get:Rule(order = 0) val keyStore = FakeKeyStoreRule()
    /**
     * There is no activity until launch runs. The empty rule then finds the one ActivityScenario
     * started.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val server = StandInLlmServer(openRouterKey = "or-key", geminiKey = "gm-key").start()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun stop() {
        scenario?.close()
        server.close()
    }

    private fun launch(provider: String? = null, openRouterKey: String = "or-key") {
        val storage = secureStorage()
        // openRouterKey lets one test store a key the server rejects; that test expects the reply
        // to show HTTP 401.
        storage.storeApiKey("openrouter", openRouterKey, server.baseUrl)
        storage.storeApiKey("gemini", "gm-key", server.baseUrl)
        storage.storeBaseUrl("ollama", server.baseUrl)
        storage.storeApiKey("custom", "or-key", server.baseUrl)
        // With no provider nothing is chosen. The default test then expects /chat/completions with
        // the openrouter key as the bearer token.
        provider?.let { storage.setActiveProvider(it); storage.setSelectedModel("test-model") }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @Test
    fun defaultProviderRepliesInANewConversationTitledFromTheMessage() {
        launch()
        rule.sendChat("Please explain coroutines in Kotlin to me")
        rule.waitForText("received: Please explain coroutines in Kotlin to me")
        // The title is the message's first 30 characters: "Please explain coroutines in K" counts
        // 6+1+7+1+10+1+2+1+1 = 30.
        rule.onNodeWithText("Please explain coroutines in K").assertExists()
        // takeRequest returns the request the server got, so the path and header checks read what
        // the app actually sent.
        val request = server.takeRequest()
        assertEquals("/chat/completions", request.path)
        assertEquals("Bearer or-key", request.getHeader("Authorization"))
    }

    @Test
    fun gemini() {
        // Seeds system_prompt through a separate Room instance on the same file and closes it
        // before launch, so the app opens a file that already has the row.
        Room.databaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java, "sigmacode.db").build()
            .also { runBlocking { it.settingsDao().set(SettingsEntity("system_prompt", "Answer in haiku")) } }.close()
        launch("gemini")
        rule.sendChat("hello there")
        rule.waitForText("test-model received: hello there [system: Answer in haiku]")
        // startsWith accepts anything after the key in the query string.
        assertTrue(server.takeRequest().path!!.startsWith("/v1beta/models/test-model:generateContent?key=gm-key"))
    }

    @Test
    fun ollama() {
        launch("ollama")
        rule.sendChat("hello there")
        rule.waitForText("test-model received: hello there")
        // This provider's request goes to a different path from the other providers'
        // /chat/completions.
        assertEquals("/api/chat", server.takeRequest().path)
    }

    @Test
    fun customEndpoint() {
        launch("custom")
        rule.sendChat("hello there")
        rule.waitForText("test-model received: hello there")
        assertEquals("/chat/completions", server.takeRequest().path)
    }

    @Test
    fun anHttpErrorShowsInTheAssistantMessage() {
        launch(openRouterKey = "wrong-key")
        rule.sendChat("hello")
        rule.waitForText("Error: HTTP 401")
    }
}
