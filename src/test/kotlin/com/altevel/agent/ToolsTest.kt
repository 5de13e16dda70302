/*
 * Robolectric tests of the agent's tools. The first test drives the whole app through Compose: a
 * chat message makes StandInLlmServer reply with a read_file call, and the file's content must
 * reach the screen. The other tests call DefaultToolExecutor directly on a temporary directory to
 * check the command allow-list, workspace-bound file access and URL fetching.
 */
package com.altevel.agent

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.altevel.agent.di.AppModule
import com.altevel.ai.tools.DefaultToolExecutor
import com.altevel.ai.tools.ToolCall
import com.altevel.testing.FakeKeyStoreRule
import com.altevel.testing.StandInLlmServer
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    /**
     * Order 0 makes this rule wrap the activity rule, so the AndroidKeyStore provider exists
     * before MainActivity starts and is removed only after it is torn down.
     */
    @get:Rule(order = 0) val keyStore = FakeKeyStoreRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aToolCallFromTheModelRunsAndItsResultGoesBack() {
        StandInLlmServer().start().use { server ->
            secureStorage().storeBaseUrl("openrouter", server.baseUrl)
            File(AppModule.workspaceDir(rule.activity), "notes.txt").writeText("secret-content-42")
            // The text starts with an offered tool name, so the server answers with a read_file
            // call for notes.txt. The app runs it and sends the result back, and the next reply
            // quotes that result.
            rule.sendChat("read_file path=notes.txt")
            rule.waitForText("[tool results: Tool read_file result:")
            rule.waitForText("secret-content-42")
            assertTrue(server.takeRequest().body.readUtf8().contains("\"name\":\"read_file\""))
        }
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own empty temporary
     * workspace.
     */
    private val dir = createTempDirectory().toFile()
    private val tools = DefaultToolExecutor(dir)
    private fun run(name: String, vararg args: Pair<String, String>) =
        runBlocking { tools.execute(ToolCall("1", name, mapOf(*args))).content }

    @Test
    fun commandsAreLimitedToTheAllowListAndKeepQuotedArguments() {
        assertTrue(run("execute_command", "command" to "curl http://example.com").startsWith("Command not allowed: curl"))
        // The single-quoted part stays one argument with its two spaces, and echo joins it to c
        // with one space.
        assertEquals("a  b c\n", run("execute_command", "command" to "echo 'a  b' c"))
        assertEquals("Missing 'command' argument", run("execute_command"))
        File(dir, "gradlew").apply { writeText("#!/bin/sh\necho \"gradlew ran: \$*\"\n") }.setExecutable(true)
        // A workspace script is allowed as ./gradlew, but bare gradlew and a path like bin/ls are
        // refused even though both files exist and are executable.
        assertEquals("gradlew ran: tasks\n", run("execute_command", "command" to "./gradlew tasks"))
        assertTrue(run("execute_command", "command" to "gradlew tasks").startsWith("Command not allowed: gradlew"))
        File(dir, "bin").mkdirs()
        File(dir, "bin/ls").apply { writeText("#!/bin/sh\necho fake ls\n") }.setExecutable(true)
        assertTrue(run("execute_command", "command" to "bin/ls").startsWith("Command not allowed: bin/ls"))
        // cat with no file reads its input, which is closed, so it ends at once
        assertEquals("", CompletableFuture.supplyAsync { run("execute_command", "command" to "cat") }.get(30, TimeUnit.SECONDS))
    }

    @Test
    fun filesAreWrittenReadAndFound() {
        assertEquals("Missing 'path' argument", run("read_file"))
        assertTrue(run("write_file", "path" to "src/Main.kt", "content" to "fun main() {}").startsWith("File written"))
        assertEquals("fun main() {}", run("read_file", "path" to "src/Main.kt"))
        assertEquals("File not found: nope.kt", run("read_file", "path" to "nope.kt"))
        assertEquals("fun main() {}", run("read_file", "path" to File(dir, "src/Main.kt").path))
        // Both the word and the glob find the one file and give its path relative to the
        // workspace.
        assertEquals("src/Main.kt", run("search_files", "directory" to ".", "pattern" to "main"))
        assertEquals("src/Main.kt", run("search_files", "directory" to ".", "pattern" to "*.kt"))
        assertEquals("No files found matching 'xyz'", run("search_files", "directory" to ".", "pattern" to "xyz"))
        // This file sits beside the workspace and is reached through ../, so both the refused
        // write and the refused read quote the path as it was given. The write must leave no file
        // behind.
        val outside = File(dir.parentFile, "${dir.name}-outside.txt")
        val escape = "../${outside.name}"
        assertEquals("Error: Path outside the workspace: $escape", run("write_file", "path" to escape, "content" to "x"))
        assertFalse(outside.exists())
        outside.writeText("private")
        assertEquals("Error: Path outside the workspace: ${outside.path}", run("read_file", "path" to outside.path))
        outside.delete()
    }

    @Test
    fun openUrlReturnsStatusAndContent() {
        MockWebServer().use { web ->
            web.enqueue(MockResponse().setBody("page body"))
            web.enqueue(MockResponse().setResponseCode(404).setBody("gone"))
            // MockWebServer serves responses in the order they were enqueued, so the first fetch
            // gets 200 and the second 404. Each result is the status line followed by the body,
            // error codes included.
            web.start(InetAddress.getByName("127.0.0.1"), 0)
            val url = "http://127.0.0.1:${web.port}/page"
            assertEquals("HTTP 200\npage body", run("open_url", "url" to url))
            assertEquals("HTTP 404\ngone", run("open_url", "url" to url))
        }
    }
}
